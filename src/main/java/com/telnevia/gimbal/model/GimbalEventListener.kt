/*
 * Turns the gimbal's photo and video key presses into volume-up and volume-down key events
 * dispatched to a FragmentActivity. listen stores the activity, registers with the shared gimbal
 * state observable and attaches to the activity's lifecycle. onDestroy unregisters and drops the
 * activity reference. The other gimbal callbacks are accepted but do nothing.
 */
package com.telnevia.gimbal.model

import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.telnevia.router.gimbal.GimbalStateObserver

/**
 * 将云台的拍照、录像按键以 VOLUME_UP、VOLUME_DOWN 键的信号发给 activity，activity 销毁时取消注册
 */
class GimbalEventListener : IGimbalEventListener, GimbalStateObserver, DefaultLifecycleObserver {
    /**
     * Nullable so that key presses arriving after destruction become no-ops.
     */
    private var activity: FragmentActivity? = null

    override fun listen(activity: FragmentActivity) {
        this.activity = activity
        GimbalStateObserverable.instance.regesiterObserver(this)
        activity.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        GimbalStateObserverable.instance.unregisterObserver(this)
        activity = null
    }

    private fun sendKey(keyCode: Int) {
        // Sends a down event and then an up event so the activity sees one complete key press;
        // both calls are skipped once activity is null.
        activity?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    override fun onPhotoKeyDown() {
        sendKey(KeyEvent.KEYCODE_VOLUME_UP)
    }

    override fun onVideoKeyDown() {
        sendKey(KeyEvent.KEYCODE_VOLUME_DOWN)
    }

    override fun onGimbalState(followMode: Int, courseAngle: Float, rollAngle: Float, pitchAngle: Float, batLevel: Int) {}

    override fun onAdjustParam(action: Int, speed: Int) {}

    override fun onZoom(type: Int, speed: Int) {}

    override fun onSwitchCamera() {}

    override fun onSwitchCameraMode() {}

    override fun onSwitchCameraParamSetting() {}

    override fun onBleConnectionChange(series: String, model: String, protocolType: Int, state: Int) {}
}
