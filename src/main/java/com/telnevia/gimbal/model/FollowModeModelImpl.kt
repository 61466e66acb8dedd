/*
 * Reads and sets a BLE gimbal's follow mode and reports the outcome through FollowModeCallback.
 * Setting the mode sends request 54, records the target, and starts a 5-second timer. An observer
 * of state responses (id 48) reports success when the reported followMode equals the target, and
 * failure once 5000 ms have passed. onCreate registers the observer and onDestroy unregisters it,
 * so results arrive only between those calls.
 */
package com.telnevia.gimbal.model

import android.os.Handler
import android.os.Looper

import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.SetRequest
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble

class FollowModeModelImpl(private val device: BleDevice) : FollowModeModel {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs 5 s after a set and reports failure only if no matching state has cleared targetMode in
     * the meantime.
     */
    private val timeoutRunnable = object : Runnable {

        override fun run() {
            if (targetMode != -1) {
                targetMode = -1
                callback?.onModeSetResult(false)
            }
        }
    }

    private var callback: FollowModeModel.FollowModeCallback? = null

    override fun setCallback(callback: FollowModeModel.FollowModeCallback) {
        this.callback = callback
    }

    override var mode: Int
        get() {
            // Returns the cached gimbal state's followMode, or -1 while no state is cached.
            val state = BleManager.instance.getCache(device).gimbalState
            return if (state != null) {
                state.followMode
            } else {
                -1
            }
        }
        set(value) {
            this.targetMode = value
            setTime = System.currentTimeMillis()
            handler.postDelayed(timeoutRunnable, 5000)
            val builder = BleManager.instance.getCommunicator(device).obtainGeneralRequestBuilder()
            // 54: 设置跟随模式
            val request = SetRequest(54, value)
            builder.addRequest(request)
            builder.buildAndExecSet()
        }

    /**
     * -1 means no set is pending; any other value is the mode awaited from the device.
     */
    private var targetMode = -1

    private var setTime: Long = 0

    private val eventObserver = object : SimpleBleEventObserver() {

        @InvokeThread(RunOn.MAIN)
        override fun onResponseEvent(event: ResponseEvent) {
            // 48: 云台状态
            if (event.reqRespId == 48) {
                val state = event.data as GimbalState
                if (targetMode != -1) {
                    if (targetMode == state.followMode) {
                        targetMode = -1
                        callback?.onModeSetResult(true)
                        handler.removeCallbacks(timeoutRunnable)
                    } else if (System.currentTimeMillis() - setTime > 5000) {
                        targetMode = -1
                        callback?.onModeSetResult(false)
                    }
                }
                // Mode and state are forwarded for every state event, whether or not a set is
                // pending.
                callback?.onModeChange(state.followMode)
                callback?.onGimbaleState(state)
            }
        }
    }

    override fun onCreate() {
        Ble.instance.registerObserver(eventObserver)
    }

    override fun onDestroy() {
        Ble.instance.unregisterObserver(eventObserver)
    }
}
