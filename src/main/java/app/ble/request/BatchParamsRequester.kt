/*
 * Sends a batch of parameter requests from a GeneralRequesterBuilder, which the init block splits
 * into get and set lists. execGet and execSet each send one list through the abstract requestGet
 * or requestSet. When the builder has a callback, a ParamsTask sized to the list is started first
 * and its tag is written into the builder, so every request in the batch carries that tag.
 */
package app.ble.request

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.ParamsRequest

abstract class BatchParamsRequester(device: BleDevice?, builder: GeneralParamsRequesterBuilder) :
    BaseParamsRequester(device, builder) {

    abstract fun requestGet(tag: String?, reqRespId: Int, value: Any, resend: Boolean, priority: Int, noResponse: Int)
    abstract fun requestSet(
        tag: String?,
        reqRespId: Int,
        value: Any,
        resend: Boolean,
        priority: Int,
        noResponse: Int
    )

    private val getRequests = ArrayList<ParamsRequest>()
    private val setRequests = ArrayList<ParamsRequest>()

    /**
     * Only a GeneralRequesterBuilder contributes requests; with any other builder both lists stay
     * empty, and execGet and execSet send nothing.
     */
    init {
        if (builder is GeneralRequesterBuilder) {
            builder.requests.forEach {
                if (it.isSet()) {
                    setRequests.add(it)
                } else {
                    getRequests.add(it)
                }
            }
        }
    }

    override fun execGet() {
        (builder as? GeneralRequesterBuilder)?.let {
            if (getRequests.isNotEmpty()) {
                if (it.getCallback() != null) {
                    if (getRequests.isEmpty()) {
                        it.getCallback()!!.onFail(null)
                    } else {
                        // With three get requests this creates ParamsTask(false, 3, callback); its
                        // tag is registered with RequestQueue and set on the builder before the
                        // loop below reads it through getTag.
                        val paramsTask = ParamsTask(false, getRequests.size, it.getCallback())
                        RequestQueue.instance.addTag(paramsTask.tag)
                        it.setTag(paramsTask.tag)
                        paramsTask.start()
                    }
                }
                // Without a callback, the requests go out with whatever tag the builder already
                // held.
                getRequests.forEach { r ->
                    requestGet(
                        it.getTag(),
                        r.reqRespId,
                        r.value,
                        it.isResend(),
                        it.getPriority(),
                        it.getNoResponseCmdSendTimes()
                    )
                }
            }
        }
    }

    override fun execSet() {
        (builder as? GeneralRequesterBuilder)?.let {
            if (setRequests.isNotEmpty()) {
                if (it.getCallback() != null) {
                    if (setRequests.isEmpty()) {
                        it.getCallback()!!.onFail(null)
                    } else {
                        // Unlike the get path, this tag is set on the builder but not added to
                        // RequestQueue.
                        val paramsTask = ParamsTask(true, setRequests.size, it.getCallback())
                        it.setTag(paramsTask.tag)
                        paramsTask.start()
                    }
                }
                setRequests.forEach { r ->
                    requestSet(
                        it.getTag(),
                        r.reqRespId,
                        r.value,
                        it.isResend(),
                        it.getPriority(),
                        it.getNoResponseCmdSendTimes()
                    )
                }
            }
        }
    }

}
