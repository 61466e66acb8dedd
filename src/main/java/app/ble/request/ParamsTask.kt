/*
 * Collects the responses to one batch of get or set parameter requests and reports the outcome
 * once. start posts a TimeoutChecker on the shared handler and registers a ResponseObserver. The
 * observer gathers events with this task's tag and matching type and, after requestCount of them,
 * calls onSuccess, or onFail if any failed. The checker polls every second and calls onFail with
 * whatever arrived once time runs out. Both paths clear callback, and stop removes both.
 */
package app.ble.request

import android.util.Log
import app.ble.firmware.ResponseListener
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.snail.easyble.core.Ble
import java.util.UUID

internal class ParamsTask(
    private val isSet: Boolean,
    private val requestCount: Int,
    private var callback: GeneralParamsRequesterBuilder.Callback?
) {
    /**
     * A random value per task; only events whose tag equals it are counted, so concurrent tasks
     * don't mix their responses.
     */
    val tag = UUID.randomUUID().toString()
    private val startTime = System.currentTimeMillis()
    private val responseObserver = ResponseObserver()
    private val timeoutChecker = TimeoutChecker()
    /**
     * Turns false at the first response with a false result and never turns back, which picks
     * onFail when the batch completes.
     */
    private var active = true
    private var responses = ArrayList<ResponseEvent>()

    private inner class TimeoutChecker : Runnable {
        override fun run() {
            val requestTimeoutMillis =
                if (BleManager.instance.configuration.requestTimeoutMillis > 0) BleManager.instance.configuration.requestTimeoutMillis else 5000
            // The budget grows with the batch: 4 requests at the 5000 ms default allow 4 * 1.5 *
            // 5000 = 30000 ms, checked once per second.
            if (System.currentTimeMillis() - startTime > requestCount * 1.5 * requestTimeoutMillis) {
                BleManager.instance.observable.removeObserver(responseObserver)
                callback?.onFail(responses)
                callback = null
            } else {
                BleManager.instance.handler.postDelayed(timeoutChecker, 1000)
            }
        }
    }

    private inner class ResponseObserver : ResponseListener {
        override fun isReady(): Boolean {
            return true
        }

        override fun onResponseEvent(event: ResponseEvent): Boolean {
            if (event.tag == tag) {
                // Set tasks accept only respType 1, and get tasks accept only respType 2.
                if (event.respType == 1 && isSet || event.respType == 2 && !isSet) {
                    responses.add(event)
                    if (!event.result) {
                        active = false
                    }
                    Ble.getInstance().logger.handleLog(
                        Log.DEBUG,
                        "tag: $tag, reqRespId: ${event.reqRespId}, respType: ${event.respType}, result: ${event.result}, description: ${event.description}",
                        0,
                        "FeiyuBleLib"
                    )
                }
            }

            // Runs on every event, matching or not, and returns true only once the batch is
            // complete.
            if (responses.size >= requestCount) {
                if (active) {
                    callback?.onSuccess(responses)
                } else {
                    callback?.onFail(responses)
                }
                callback = null
                BleManager.instance.handler.removeCallbacks(timeoutChecker)
                return true
            }
            return false
        }
    }

    fun start() {
        BleManager.instance.handler.postDelayed(timeoutChecker, 1000)
        BleManager.instance.observable.addObserver(responseObserver)
    }

    fun stop() {
        BleManager.instance.handler.removeCallbacks(timeoutChecker)
        BleManager.instance.observable.removeObserver(responseObserver)
    }
}
