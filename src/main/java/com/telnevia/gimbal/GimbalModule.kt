/*
 * Routed gimbal module that exposes the gimbal to other modules by delegating to the Gimbal
 * singleton and the BLE manager. Lifecycle calls forward to Gimbal init and destroy, and the
 * connection queries read the active device. Each controller, service and fragment getter returns
 * a fresh object per call.
 */
package com.telnevia.gimbal

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.telnevia.ble.BleManager
import com.telnevia.gimbal.model.AutoMoveControllerImpl
import com.telnevia.gimbal.model.DelayPhotographyPathService
import com.telnevia.gimbal.model.GimbalConfigLoader
import com.telnevia.gimbal.model.GimbalService
import com.telnevia.gimbal.model.SingleTimeMoveControllerImpl
import com.telnevia.gimbal.ui.fragment.GimbalMainFragment
import com.telnevia.router.gimbal.IAutoMoveController
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.telnevia.router.gimbal.IGimbalModule
import com.telnevia.router.gimbal.IGimbalService
import com.telnevia.router.gimbal.ISingleTimeMoveController
import com.snail.easyble.core.Ble

@Route(path = "/gimbal/module")
class GimbalModule : IGimbalModule {
    override fun init(context: Context?) {
    }

    override fun loadProductConfig(context: Context) {
        // Loading product configuration is separate from initGimbalModule, and a new loader is
        // built on each call.
        GimbalConfigLoader().load(context)
    }

    override fun initGimbalModule(application: Application) {
        // Delegates to the singleton's init, which MyApplication.onCreate also calls at startup.
        Gimbal.instance.init(application)
    }

    override fun destroyGimbalModule() {
        Gimbal.instance.destroy()
    }

    /**
     * True when a connection object exists for the active device, which may not yet be connected;
     * compare isGimbalConnected. False when there is no active device.
     */
    override fun isBleActive(): Boolean {
        return BleManager.instance.getActiveDevice()?.let { Ble.instance.getConnection(it) } != null
    }

    override fun isGimbalConnected(): Boolean {
        // Unlike isBleActive, this asks whether the active device is actually connected.
        return BleManager.instance.isActiveDeviceConnected()
    }

    override fun setAutoReconnectEnabled(enabled: Boolean) {
        Gimbal.instance.setAutoReconnectEnabled(enabled)
    }

    /**
     * This getter and the ones below return a new instance each time, so callers that need shared
     * state must keep the returned object.
     */
    override fun getAutoMoveController(): IAutoMoveController {
        return AutoMoveControllerImpl()
    }

    override fun getSingleTimeMoveController(): ISingleTimeMoveController {
        return SingleTimeMoveControllerImpl()
    }

    override fun getGimbalService(): IGimbalService {
        return GimbalService()
    }

    override fun getGimbalFragment(): Fragment {
        return GimbalMainFragment()
    }

    override fun enableGimbalEventListener(activity: FragmentActivity) {
        Gimbal.instance.enableGimbalEventListener(activity)
    }

    override fun getDelayPhotographyPathService(): IDelayPhotographyPathService {
        return DelayPhotographyPathService()
    }
}
