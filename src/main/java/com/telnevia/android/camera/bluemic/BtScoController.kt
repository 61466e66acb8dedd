/*
 * Turns Bluetooth SCO audio routing on and off through AudioManager and reports the result of a
 * start asynchronously. start() checks that SCO is available, stops any SCO link that is already
 * on, then polls isBluetoothScoOn on a background thread for about two seconds. The outcome is
 * delivered to callback on the main thread through handler. The operating flag makes a second
 * start() do nothing while a poll is running, and stoped, set by stop(), ends the poll early so
 * that the failure path runs.
 */
package com.telnevia.android.camera.bluemic

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread

class BtScoController(context: Context) {

    interface OperateCallback {
        fun onSuccess()
        fun onFail(e: String)
    }

    /**
     * Callbacks are posted to the main looper, so onSuccess and onFail run on the UI thread even
     * though the polling thread finds the result.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val context: Context = context.applicationContext
    var callback: OperateCallback? = null
    private var operating = false
    /**
     * Set by stop() so that a running poll loop breaks at its next check.
     */
    private var stoped = false
    fun isSupport(): Boolean {
        val audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.isBluetoothScoAvailableOffCall
    }

    fun isBluetoothScoOn(): Boolean {
        val audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.isBluetoothScoOn
    }

    fun start() {
        if (!operating) {
            val audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (!audioManager.isBluetoothScoAvailableOffCall) {
                handler.post {
                    callback?.onFail("not support bluetooth audio input")
                }
                return
            }
            // stop() sets stoped to true, so the reset of stoped to false below must come after
            // this call or the new poll would quit at once.
            if (audioManager.isBluetoothScoOn) {
                stop()
            }
            operating = true
            stoped = false
            thread {
                audioManager.startBluetoothSco()
                // Poll for SCO up to about 2 seconds, retrying the start every 50 polls
                var i = 200
                while (!audioManager.isBluetoothScoOn) {
                    if (i-- <= 0 || stoped) {
                        break
                    }
                    try {
                        Thread.sleep(10)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // i counts down from 200, so retries fire at i = 150, 100 and 50, and
                    // startBluetoothSco is called at most four times in total.
                    if (i > 0 && i % 50 == 0) {
                        audioManager.startBluetoothSco()
                    }
                }
                if (audioManager.isBluetoothScoOn) {
                    handler.post {
                        callback?.onSuccess()
                    }
                } else {
                    // On timeout or cancel, the SCO request is released before the failure is
                    // reported.
                    stop()
                    handler.post {
                        callback?.onFail("startBluetoothSco fail")
                    }
                }
                operating = false
            }
        }
    }

    fun stop() {
        stoped = true
        operating = false
        val audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.stopBluetoothSco()
    }
}
