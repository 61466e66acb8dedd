/*
 * Connects the gimbal's service interface to the BLE layer and to the app's screens. Observer
 * registration goes to a shared observable singleton. Parameter reads build a requester for
 * BleManager's active device and return without any callback when there is none. Joystick and
 * camera-mode pushes go through the Gimbal singleton's push requester. The navigation methods show
 * a scan dialog or start an activity, chosen by the calling activity or the product model.
 */
package com.telnevia.gimbal.model

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.ui.activity.BaseActivity
import com.telnevia.ble.BleManager
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.ble.request.SetRequest
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.R
import com.telnevia.gimbal.ui.activity.GimbalAdvanceSettingsActivity
import com.telnevia.gimbal.ui.activity.RemoteJoystickActivity
import com.telnevia.gimbal.ui.dialog.ScanConnectDialog
import com.telnevia.router.camera.ICameraModule
import com.telnevia.router.gimbal.GimbalStateObserver
import com.telnevia.router.gimbal.IGimbalService
import com.snail.commons.utils.Logger

class GimbalService : IGimbalService, TagProvider {
    /**
     * Each read asks this factory for a new requester bound to whichever device is active at call
     * time.
     */
    private val requesterFactory = ExtendedRequesterFactory()

    /**
     * Built lazily on the first qualifying goScan call and then reused, so it keeps the activity
     * it was first created with.
     */
    private var scanConnectDialog: ScanConnectDialog? = null


    override fun register(observer: GimbalStateObserver) {
        GimbalStateObserverable.instance.regesiterObserver(observer)
    }

    override fun unregister(observer: GimbalStateObserver) {
        GimbalStateObserverable.instance.unregisterObserver(observer)
    }

    override fun getJoystickParams(callback: (reverseCourse: Int, courseSpeed: Int, reversePitch: Int, pitchSpeed: Int) -> Unit) {
        val bleDevice = BleManager.instance.activeDevice ?: return
        // The caller's callback runs only on success; on failure the message is logged and the
        // callback is never invoked.
        requesterFactory.getJoystickSettingRequester(bleDevice).getParams(true, object : OnGetCallback<JoystickSetting> {
            override fun onDataGet(params: JoystickSetting) {
                callback(params.courseReverse, params.courseSpeed, params.pitchReverse, params.pitchSpeed)
            }

            override fun onFail(msg: String) {
                Logger.e(logTag(), msg)
            }
        })
    }

    override fun getGimbalInstallationMode(callback: (mode: Int) -> Unit) {
        val bleDevice = BleManager.instance.activeDevice ?: return
        requesterFactory.getMixParamsRequester(bleDevice, mutableListOf("installationMethod"))
                .getParams(true, object : OnGetCallback<Map<String, Any>> {
                    override fun onDataGet(params: Map<String, Any>) {
                        // The cast throws if the map holds no Int under this key.
                        callback(params["installationMethod"] as Int)
                    }

                    override fun onFail(msg: String) {
                        Logger.e(logTag(), msg)
                    }

                })
    }

    override fun goScan(activity: FragmentActivity) {
        // If the route does not resolve to an ICameraModule, the safe cast gives null, the
        // class-name check below fails, and no dialog is shown.
        val cameraModule = ARouter.getInstance().build("/camera/module").navigation() as? ICameraModule
        // Compares fully qualified class names, so only that exact activity class matches, not a
        // subclass.
        if (activity::class.java.name == cameraModule?.cameraActivityClassName) {
            if (scanConnectDialog == null) {
                scanConnectDialog = ScanConnectDialog(activity)
            }
            scanConnectDialog?.show()
        }
    }

    override fun controlJoystick(roll: Boolean, course: Int, pitch: Int) {
        // Sends straight to the push requester without checking BleManager for an active device.
        Gimbal.instance.getPushRequester().controlJoystick(roll, course, pitch)
    }

    override fun pushCameraModeChange(mode: Int) {
        Gimbal.instance.getPushRequester().pushCameraMode(mode)
    }

    override fun goSettings(activity: FragmentActivity) {
        // Covers both cases: no active device (null) and a device that is present but
        // disconnected.
        if (BleManager.instance.activeDevice?.isConnected != true) {
            BaseActivity.showMsgDialog(activity, R.string.please_connect_gimbal, android.R.string.ok, null)
            return
        }
        val cameraModule = ARouter.getInstance().build("/camera/module").navigation() as? ICameraModule
        // The result of this comparison does not affect which screen is opened
        cameraModule?.cameraActivityClassName == activity::class.java.name
        // The check above has already returned when activeDevice was null.
        val device = BleManager.instance.activeDevice!!
        // Pocket V and Pocket M open the remote joystick screen; any other model, or a null
        // product, opens advanced settings.
        if (device.product?.model == FYProduct.Model.POCKET_V || device.product?.model == FYProduct.Model.POCKET_M) {
            activity.startActivity(Intent(activity, RemoteJoystickActivity::class.java))
        } else {
            activity.startActivity(Intent(activity, GimbalAdvanceSettingsActivity::class.java))
        }
    }

    override fun isPitchJoystickControlSameVimble2(): Boolean {
        val device = BleManager.instance.activeDevice ?: return false
        // Returns false when the product or its joystick-control property is null.
        return device.product?.propJoystickControll?.isPitchJoyControlSameAsVimble2 == true
    }

    override fun setFollowMode(mode: Int) {
        val device = BleManager.instance.activeDevice ?: return
        // A present but disconnected device makes this a silent no-op.
        if (device.isConnected) {
            val requestBuilder = Gimbal.instance.getCommunicator().obtainGeneralRequestBuilder()
            // The mode is passed unchanged in a single set request, which is built and executed
            // immediately.
            requestBuilder.addRequest(SetRequest(54, mode))
            requestBuilder.buildAndExecSet()
        }

    }
}
