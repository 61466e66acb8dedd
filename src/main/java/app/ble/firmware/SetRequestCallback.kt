/*
 * Receives the result of a set batch. Success is handed on after a delay on the main thread;
 * failure goes straight to onSetResult, and the responses are dropped.
 */
package app.ble.firmware

import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder

internal class SetRequestCallback(val requester: BaseParamsRequester<*,*>) : GeneralParamsRequesterBuilder.Callback {

    override fun onSuccess(responses: MutableList<ResponseEvent>) {
        // 设置成功后延迟150毫秒再回调结果
        requester.handler.postDelayed(FirmwareNotifyTask(this, responses), 150L)
    }

    override fun onFail(list: MutableList<ResponseEvent>?) {
        requester.onSetResult(false, null)
    }

}
