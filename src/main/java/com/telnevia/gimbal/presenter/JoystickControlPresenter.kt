/*
 * Drives the joystick control screen by turning view requests into calls on three models built
 * around the connected gimbal, and turning model callbacks and Bluetooth events back into view
 * updates. initialize must run first: it creates the models, starts the camera-params and
 * follow-mode models, reads the camera parameters and subscribes to the gimbal event bus.
 * onAttachView and onDetachView pair the Bluetooth observer registration, and detaching also stops
 * or destroys the models and clears pending delayed work. The presenter keeps the last battery
 * level and camera id so that only changes reach the view or the cloud upload.
 */
package com.telnevia.gimbal.presenter

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.entity.FYProduct
import com.telnevia.data.remote.CloudRequester
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.contract.JoystickControlContract
import com.telnevia.gimbal.model.CameraParamsModel
import com.telnevia.gimbal.model.CameraParamsModelImpl
import com.telnevia.gimbal.model.FollowModeModel
import com.telnevia.gimbal.model.FollowModeModelImpl
import com.telnevia.gimbal.model.JoystickControlModel
import com.telnevia.gimbal.model.JoystickControlModelImpl
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.network.converter.OriginalResponseConverter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap
import java.util.UUID

class JoystickControlPresenter(view: JoystickControlContract.View) :
    BasePresenter<JoystickControlContract.View, IModel>(view, null), JoystickControlContract.Presenter {
    private var joystickControlModel: JoystickControlModel? = null
    private var cameraParamsModel: CameraParamsModel? = null
    private var followModeModel: FollowModeModel? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * -1 means no battery level seen yet, so the first valid report always reaches the view.
     */
    private var lastBatLevel = -1
    private val cloudRequester = CloudRequester()
    /**
     * -1 means no camera reported yet, so the first camera id seen is always uploaded.
     */
    private var cameraId = -1

    /**
     * Registered in onAttachView and removed in onDetachView. A disconnect is reported to the
     * view, and a notification being enabled is treated as the gimbal being connected.
     */
    private val eventObserver = object : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        override fun onConnectionStateChanged(device: Device) {
            if (device.isDisconnected) {
                this@JoystickControlPresenter.view?.onGimbalDisconnected()
            }
        }

        @InvokeThread(RunOn.MAIN)
        override fun onNotificationChanged(
            device: Device,
            tag: String,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            descriptorUuid: UUID,
            isEnabled: Boolean
        ) {
            if (isEnabled) {
                this@JoystickControlPresenter.view?.onGimbalConnected()
            }
        }
    }

    /**
     * With no device, the view is told to exit and no model is created, so later safe calls on the
     * models do nothing. The camera listener is set before getParams so that the read's results
     * reach this presenter. Follow-mode changes before the callback is set are covered only by the
     * initial mode pushed to the view.
     */
    override fun initialize(activity: FragmentActivity): Boolean {
        val device = this.device
        if (device == null) {
            view?.exit()
            return false
        }

        Gimbal.instance.enableGimbalEventListener(activity)

        joystickControlModel = JoystickControlModelImpl(device)
        cameraParamsModel = CameraParamsModelImpl(device)
            .apply {
                setCameraParamsListener(CameraParamsModelListener())
            }

        followModeModel = FollowModeModelImpl(device)

        // Both models are started here before the first mode read and parameter request below.
        cameraParamsModel!!.onCreate()
        followModeModel!!.onCreate()

        view?.onFollowModeChange(followModeModel!!.mode)

        cameraParamsModel!!.getParams()

        // Lets onEvent receive bus actions, and onDetachView unregisters it.
        Gimbal.instance.eventBus.register(this)

        followModeModel!!.setCallback(FollowModeCallback())

        return true
    }

    override fun supportAdvanceSetting(): Boolean {
        val device = this.device
        // True only for a present device whose model is neither POCKET_V nor POCKET_M.
        return device != null && FYProduct.Model.POCKET_V != device.product.model && FYProduct.Model.POCKET_M != device.product.model
    }

    override fun readNecessaryParams() {
        cameraParamsModel?.getParams()
    }

    override fun onStop(owner: LifecycleOwner) {
        super<BasePresenter>.onStop(owner)
        // Stopping the screen only pauses the joystick model, while onDetachView stops it fully.
        joystickControlModel?.pause()
    }

    override fun onAttachView() {
        Ble.instance.registerObserver(eventObserver)
    }

    override fun onDetachView() {
        Ble.instance.unregisterObserver(eventObserver)
        joystickControlModel?.stop()
        cameraParamsModel?.onDestroy()
        followModeModel?.onDestroy()
        // Drops any pending delayed camera-type read from onEvent so it can't run after the models
        // are destroyed.
        handler.removeCallbacksAndMessages(null)
        Gimbal.instance.eventBus.unregister(this)
    }

    /**
     * Restarts joystick control only when protocolType is 0. A null product makes the comparison
     * false, so nothing starts.
     */
    private fun startAfterSetMode() {
        val device = this.device
        if (device != null && 0 == device.product?.protocolType) {
            joystickControlModel?.start()
        }
    }

    override fun switchCameraMode() {
        cameraParamsModel?.switchCameraMode()
    }

    override fun setFollowMode(mode: Int) {
        followModeModel?.mode = mode
        startAfterSetMode()
    }

    override fun getKeyboardFirmwareVersion() {
        cameraParamsModel?.getKeyboardFirmwareVersion()
    }

    override fun getSupportCameraType() {
        cameraParamsModel?.getSupportCameraType()
    }

    override fun getConnectedCameraTypeName(): String {
        return cameraParamsModel?.getConnectedCameraTypeName() ?: "Unknown"
    }

    override fun isCameraTypeGet(): Boolean {
        return cameraParamsModel?.isCameraTypeGet() ?: false
    }

    /**
     * Unlike startAfterSetMode, this starts the joystick model whatever the protocol type.
     */
    override fun resetPosition() {
        joystickControlModel?.setToInitialPosition()
        joystickControlModel?.start()
    }

    override fun move(roll: Boolean, degree: Int, moveRadius: Int, totalRadius: Int) {
        joystickControlModel?.move(roll, degree, moveRadius, totalRadius)
    }

    override fun supportConnectCamera(): Boolean {
        return cameraParamsModel?.supportConnectCamera() ?: false
    }

    /**
     * Only the restore-defaults action is handled. If camera connection is supported, the
     * supported camera type is read again 300 ms later, and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when (action) {
            "com.telnevia.gimbal.RESTORE_DEFAULT_SETTINGS" -> {
                if (cameraParamsModel?.supportConnectCamera() == true) {
                    handler.postDelayed({
                        cameraParamsModel?.getSupportCameraType()
                    }, 300)
                }
            }
        }
    }

    /**
     * 上报连接相机型号
     */
    private fun pushConnectedCamera(deviceName: String, cameraId: Int) {
        // Sends action 1006 with the device name as "pn" and the camera id as "t", together with
        // the app info that fillAppInfoParams adds to the map.
        cloudRequester.run {
            post(HashMap<String, Any>().apply {
                fillAppInfoParams(this)
                put("action", 1006)
                put("pn", deviceName)
                put("t", cameraId)
            }, OriginalResponseConverter(), null)
        }
    }

    private inner class FollowModeCallback : FollowModeModel.FollowModeCallback {
        override fun onModeChange(mode: Int) {
            view?.onFollowModeChange(mode)
        }

        override fun onModeSetResult(result: Boolean) {

        }

        override fun onGimbaleState(gimbaleState: GimbalState) {
            // A level of -1 or a repeat of the last level is ignored. For example, reports of 40,
            // 40 and 41 update the view twice.
            if (gimbaleState.batLevel != -1 && gimbaleState.batLevel != lastBatLevel) {
                lastBatLevel = gimbaleState.batLevel
                val level = GimbalUtils.getGimbalElectricity(device!!, gimbaleState.batLevel)
                if (level >= 0) {
                    // The view gets the converted level plus one, so a converted 2 is shown as 3,
                    // and negative results are dropped.
                    view?.onGimbalBatLevel(level + 1)
                }
            }
        }
    }

    private inner class CameraParamsModelListener : CameraParamsModel.OnCameraPamaraListener {
        override fun onSupportCameraTypeReading() {
            view?.showLoading()
        }

        /**
         * A null type means the read gave no result, and the loading state is hidden in both
         * cases.
         */
        override fun onSupportCameraTypeGet(supportCameraType: Int?) {
            view?.hideLoading()
            if (supportCameraType == null) {
                view?.showGetSupportCameraTypeFail()
            }
        }

        override fun onCameraModeChange(cameraId: Int, cameraMode: Int) {
            // The id is stored and uploaded only when it differs and a device is present, so each
            // new camera is reported once.
            if (this@JoystickControlPresenter.cameraId != cameraId && device != null) {
                this@JoystickControlPresenter.cameraId = cameraId
                pushConnectedCamera(device!!.name, this@JoystickControlPresenter.cameraId)
            }
            // The mode reaches the view only while a camera is connected, even though the upload
            // above doesn't depend on that.
            if (cameraParamsModel!!.isCameraConnected()) {
                view?.onCameraModeChange(cameraMode)
            }
        }

        override fun onCameraConnectionSateChange(connect: Boolean) {
            view?.onCameraConnectionSateChange(connect)
        }
    }

    override fun supportCoursePitchFollow(): Boolean {
        return device?.product?.propCoursePitchFollowMode?.support ?: false
    }

    override fun supportFullFollow(): Boolean {
        val product = device?.product ?: return false
        // True for the AK series or the SPG2 model, and false with no device or product.
        return "AK" == product.series || FYProduct.Model.SPG2 == product.model
    }

    override fun supportRollControl(): Boolean {
        return device?.product?.propRollControll?.support ?: false
    }


}
