/*
 * Reads and writes a single trigger key setting through a mixed-parameter BLE requester, and shows
 * loading, results and failures on the view. Attaching the view starts a read at once, and set
 * writes one integer under the same key.
 */
package com.telnevia.gimbal.presenter.advancesettings

import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.advancesettings.TriggerKeyConfigContract
import com.snail.commons.utils.Logger

class TriggerKeyConfigPresenter(view: TriggerKeyConfigContract.View) : BasePresenter<TriggerKeyConfigContract.View, IModel>(view, null), TagProvider, TriggerKeyConfigContract.Presenter {
    companion object {
        /**
         * The same key string names the requested parameter, the entry read back and the entry
         * written.
         */
        private const val TRIGGER_KEY_FUNCTION = "triggerKeyFunction"
    }

    private var requester: SettingRequester<Map<String, Any>, Map<String, Any>>? = null

    override fun onAttachView() {
        Logger.d(logTag(), "attachView")
        get()
    }

    /**
     * The requester is limited to the one trigger key parameter; without a device it returns null
     * and get and set return early.
     */
    private fun getRequester(): SettingRequester<Map<String, Any>, Map<String, Any>>? {
        return if (device != null && requester == null) {
            ExtendedRequesterFactory().getMixParamsRequester(device!!, mutableListOf(TRIGGER_KEY_FUNCTION))
        } else null
    }

    override fun get() {
        if (getRequester() == null) return
        view?.showLoading()

        // The first argument is true only when the product's protocolType is 2, and false when
        // there is no device or no product.
        getRequester()!!.getParams(device?.product?.protocolType == 2, object : OnGetCallback<Map<String, Any>> {
            override fun onDataGet(params: Map<String, Any>) {
                val configId = params[TRIGGER_KEY_FUNCTION]
                Logger.d(logTag(), "funcType:$configId")
                view?.hideLoading()
                // The value is cast to Int; if the key is missing from the result, loading is
                // hidden but the view keeps its old value.
                configId?.run { view?.updateParams(this as Int) }
            }

            override fun onFail(msg: String) {
                Logger.d(logTag(), "onFail: $msg")
                view?.hideLoading()
                view?.showGetFailedPrompt()
            }

        })
    }

    override fun set(key: Int) {
        if (getRequester() == null) return
        view?.showLoading()
        // Sends a single-entry map, so only the trigger key function is written.
        getRequester()!!.setParams(mapOf(Pair(TRIGGER_KEY_FUNCTION, key)), object : OnSetCallback {
            override fun onSuccess() {
                view?.hideLoading()
                view?.showSetSuccessPrompt()
            }

            override fun onFail(msg: String) {
                Logger.d(logTag(), "onFail: $msg")
                view?.hideLoading()
                view?.showSetFailedPrompt()
            }
        })
    }
}
