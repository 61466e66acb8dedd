/*
 * Keeps a local list of shooting points for path-based delay photography and sends it to the
 * gimbal over BLE. The mode must first be switched on with setDelayPhotographyEnabled. After that,
 * recordPoint reads the gimbal's current point with request 90 and appends it, and setDuration and
 * start send the duration and the collected points as an array. Status changes arrive as response
 * events with id 94, and only while a listener is set, because setting or clearing the listener
 * registers or unregisters this observer. The point list is emptied after every successful enable
 * or disable and after every successful start.
 */
package com.telnevia.gimbal.model

import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.DelayPhotography
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest
import com.telnevia.gimbal.Gimbal
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.snail.easyble.core.Ble

class DelayPhotographyPathService: SimpleBleEventObserver(), IDelayPhotographyPathService {
    /**
     * Local copy of the mode, updated only after the device accepts SetRequest(62); it starts
     * false, so the first recordPoint call always takes the enabling branch.
     */
    private var isDelayPhotographyEnabled = false
    private var listener: IDelayPhotographyPathService.StatusListener? = null

    // 拍照点列表
    private val points = ArrayList<DelayPhotography>()

    override fun setStatusListener(listener: IDelayPhotographyPathService.StatusListener?) {
        this.listener = listener

        // A null listener both drops the listener and stops event delivery, so onResponseEvent no
        // longer runs; a non-null listener re-registers this observer.
        if (listener == null) {
            Ble.getInstance().unregisterObserver(this)
        } else {
            Ble.getInstance().registerObserver(this)
        }
    }

    override fun onResponseEvent(event: ResponseEvent) {
        // 94：路径延时摄影状态，0 表示已停止
        if (event.reqRespId == 94) {
            // Any nonzero value counts as started, so data 0 calls onStop and, for example, data 1
            // calls onStart.
            if (event.data as Int == 0) {
                listener?.onStop()
            } else {
                listener?.onStart()
            }
        }
    }

    override fun setDelayPhotographyEnabled(enabled: Boolean, callback: ((Boolean) -> Unit)?) {
        val builder = Gimbal.instance.obtainGeneralRequestBuilder()
        builder.addRequest(SetRequest(62, enabled))

        builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(responses: MutableList<ResponseEvent>) {
                // The flag and the list change only on success; clearing on disable as well as on
                // enable means any toggle discards the recorded path.
                isDelayPhotographyEnabled = enabled
                clearPoints()
                callback?.invoke(true)
            }

            override fun onFail(responses: MutableList<ResponseEvent>?) {
                callback?.invoke(false)
            }
        })
        builder.buildAndExecSet()
    }

    override fun recordPoint(callback: (isSuccess: Boolean) -> Unit) {
        if (!isDelayPhotographyEnabled) {
            // Enabling is requested without a callback and false is reported at once, so the
            // caller has to call recordPoint again once the mode is on.
            setDelayPhotographyEnabled(true, null)
            callback(false)
        } else {
            val builder = Gimbal.instance.obtainGeneralRequestBuilder()
            builder.addRequest(GetRequest(90))

            builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
                override fun onSuccess(responses: MutableList<ResponseEvent>) {
                    if (responses.isNotEmpty()) {
                        // The first response is cast to DelayPhotography and appended, so list
                        // order is recording order, which is the order start sends.
                        val data = responses[0].data as DelayPhotography
                        points.add(data)
                        callback(true)
                    }
                }

                override fun onFail(responses: MutableList<ResponseEvent>?) {
                    callback(false)
                }
            })
            builder.buildAndExecGet()
        }
    }

    override fun deletePoint(position: Int) {
        // Positions at or past the end of the list are ignored.
        if (position < points.size) {
            points.removeAt(position)
        }
    }

    override fun clearPoints() {
        points.clear()
    }

    override fun setDuration(duration: Int, callback: (isSuccess: Boolean) -> Unit) {
        val builder = Gimbal.instance.obtainGeneralRequestBuilder()
        builder.addRequest(SetRequest(91, duration))

        builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(responses: MutableList<ResponseEvent>) {
                callback(true)
            }

            override fun onFail(responses: MutableList<ResponseEvent>?) {
                callback(false)
            }
        })
        builder.buildAndExecSet()
    }

    override fun start(callback: (isSuccess: Boolean) -> Unit) {
        val builder = Gimbal.instance.obtainGeneralRequestBuilder()
        // Snapshot of the points at call time; points recorded before the reply arrives are still
        // removed by the clear in onSuccess.
        val os = points.toTypedArray()
        builder.addRequest(SetRequest(92, os))

        builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(responses: MutableList<ResponseEvent>) {
                // The callback runs before the clear, so during the callback the list still holds
                // the path that was sent.
                callback(true)
                clearPoints()
            }

            override fun onFail(responses: MutableList<ResponseEvent>?) {
                callback(false)
            }
        })
        builder.buildAndExecSet()
    }

}
