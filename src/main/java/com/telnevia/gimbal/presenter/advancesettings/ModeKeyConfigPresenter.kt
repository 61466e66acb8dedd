/*
 * Loads the mode key's double, triple and quadruple click functions from the connected device and
 * shows each one in the view. On each resume, getData gets a mixed-params requester for the three
 * keys in the companion object. It shows loading and reads all three with one getParams call. The
 * callback hides loading, then either passes each returned value on as an Int, or logs the failure
 * and shows a failure prompt.
 */
package com.telnevia.gimbal.presenter.advancesettings

import androidx.lifecycle.LifecycleOwner
import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.advancesettings.ModeKeyConfigContract
import com.snail.commons.utils.Logger

class ModeKeyConfigPresenter(view: ModeKeyConfigContract.View) : BasePresenter<ModeKeyConfigContract.View?, IModel?>(view, null), ModeKeyConfigContract.Presenter, TagProvider {
    private var requester: SettingRequester<Map<String, Any>, Map<String, Any>>? = null
    /**
     * Builds a requester for the three click keys only when a device is connected and the field is
     * null; otherwise it returns null, and getData then does nothing.
     */
    private fun getRequester(): SettingRequester<Map<String, Any>, Map<String, Any>>? {
        return if (device != null && requester == null) {
            ExtendedRequesterFactory().getMixParamsRequester(
                device!!, mutableListOf(
                    MODE_KEY_DOUBLE_CLICK_FUNCTION,
                    MODE_KEY_TREBLE_CLICK_FUNCTION,
                    MODE_KEY_QUADRUPLE_CLICK_FUNCTION
                )
            )
        } else {
            null
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super<BasePresenter>.onResume(owner)
        getData()
    }

    override fun getData() {
        if (getRequester() == null) {
            return
        }
        view?.showLoading()
        getRequester()!!.getParams(false, object : OnGetCallback<Map<String, Any>> {
            override fun onDataGet(params: Map<String, Any>) {
                view?.hideLoading()
                // A key missing from the reply leaves that view field as it was; a value that is
                // present must be an Int, or the cast throws.
                val doubleClickFunc =
                    params[MODE_KEY_DOUBLE_CLICK_FUNCTION]
                if (doubleClickFunc != null) {
                    view?.updateDoubleClickFunc(doubleClickFunc as Int)
                }
                val trebleClickFunc = params[MODE_KEY_TREBLE_CLICK_FUNCTION]
                if (trebleClickFunc != null) {
                    view?.updateTripleClickFunc(trebleClickFunc as Int)
                }
                val quadrupleClickFunc = params[MODE_KEY_QUADRUPLE_CLICK_FUNCTION]
                if (quadrupleClickFunc != null) {
                    view?.updateQuadrupleClickFunc(quadrupleClickFunc as Int)
                }
            }

            // Loading is hidden here too, so the indicator comes down whichever way the request
            // ends.
            override fun onFail(msg: String) {
                Logger.e(logTag(), "onFail: $msg")
                view?.hideLoading()
                view?.showGetFailedPrompt()
            }
        })
    }

    companion object {
        /**
         * These strings are both the keys requested and the keys read back from the reply map, so
         * they must match on both sides.
         */
        private const val MODE_KEY_DOUBLE_CLICK_FUNCTION = "modeKeyDoubleClickFunction"
        private const val MODE_KEY_TREBLE_CLICK_FUNCTION = "modeKeyTrebleClickFunction"
        private const val MODE_KEY_QUADRUPLE_CLICK_FUNCTION = "modeKeyQuadrupleClickFunction"
    }
}
