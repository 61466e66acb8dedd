/*
 * Writes one new function for a single mode key click item to the device. set maps the item index
 * to a command and queues one SetRequest on the communicator's general builder. It then executes
 * that request, with loading shown around the call and a success or failure prompt after it.
 */
package com.telnevia.gimbal.presenter.advancesettings

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.SetRequest
import com.telnevia.gimbal.contract.advancesettings.ModeKeyItemConfigContract

class ModeKeyItemConfigPresenter(view: ModeKeyItemConfigContract.View) : BasePresenter<ModeKeyItemConfigContract.View, IModel?>(view, null), ModeKeyItemConfigContract.Presenter {
    override fun set(itemId: Int, originFuncId: Int, newFuncId: Int) {
        // An unchanged choice is reported as success with no device traffic.
        if (originFuncId == newFuncId) {
            view?.showSetSuccessPrompt()
            return
        }
        val builder = communicator!!.obtainGeneralRequestBuilder()
        // Items 0, 1 and 2 map to commands 0x60, 0x61 and 0x62, so itemId 1 with newFuncId 3 sends
        // SetRequest(0x61, 3); any other itemId returns before loading, with no prompt.
        when (itemId) {
            0 ->                 //DOUBLE CLICK
                builder.addRequest(SetRequest(0x60, newFuncId))

            1 ->                 //TRIPLE CLICK
                builder.addRequest(SetRequest(0x61, newFuncId))

            2 ->                 //QUADRUPLE CLICK
                builder.addRequest(SetRequest(0x62, newFuncId))

            else -> return
        }
        view?.showLoading()
        builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(events: List<ResponseEvent>) {
                view?.hideLoading()
                view?.showSetSuccessPrompt()
            }

            override fun onFail(events: List<ResponseEvent>?) {
                view?.hideLoading()
                view?.showSetFailedPrompt()
            }
        })
        // Nothing is sent until this call, so the callback must be set before it.
        builder.buildAndExecSet()
    }
}
