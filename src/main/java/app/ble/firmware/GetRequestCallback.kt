/*
 * Forwards the outcome of a get batch to the requester's onGetResult, marking it as success or
 * failure; on failure the response list may be null.
 */
package app.ble.firmware

import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder

internal class GetRequestCallback(val requester: BaseParamsRequester<*, *>) : GeneralParamsRequesterBuilder.Callback {
    override fun onSuccess(responses: MutableList<ResponseEvent>) {
        requester.onGetResult(true, responses)
    }

    override fun onFail(list: MutableList<ResponseEvent>?) {
        requester.onGetResult(false, list)
    }
}
