/*
 * Reads and writes the gimbal's motor strength settings over BLE for a view, and reports loading,
 * results and failures back to it. A device must be present for anything to be sent, and a
 * connected product decides the value range, the default auto value and whether the custom and
 * auto-adjust modes are offered. Both modes also need a high enough gimbal firmware version from
 * the BLE cache. get takes the custom path or the general path based on isSupportCustom, and each
 * set overload writes through its own requester. Every request shows loading first and hides it in
 * both callbacks.
 */
package com.telnevia.gimbal.presenter.advancesettings

import android.util.SparseArray

import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.BleManager
import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.data.MotorStrength
import com.telnevia.ble.entity.Cache
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.advancesettings.MotorStrengthContract
import com.snail.commons.utils.Logger

class MotorStrengthPresenter(view: MotorStrengthContract.View) : BasePresenter<MotorStrengthContract.View, IModel>(view, null), TagProvider, MotorStrengthContract.Presenter {
    private var requester: SettingRequester<MotorStrength, MotorStrength>? = null
    private var requesterCustom: SettingRequester<SparseArray<CustomMotorStrength>, CustomMotorStrength>? = null

    /**
     * A present but disconnected device also yields null, so the range, support and auto-value
     * methods fall back to their defaults or false.
     */
    private fun getProduct(): FYProduct? {
        return if (device != null && device!!.isConnected) device!!.product else null
    }

    /**
     * Builds a requester from ExtendedRequesterFactory only when a device is present and the
     * requester field is null, and returns null otherwise; the guards in get and set treat null as
     * nothing to do.
     */
    private fun getRequester(): SettingRequester<MotorStrength, MotorStrength>? {
        return if (device != null && requester == null) {
            ExtendedRequesterFactory().getGeneralMotorStrenthRequester(device!!)
        } else null
    }

    private fun getRequesterCustom(): SettingRequester<SparseArray<CustomMotorStrength>, CustomMotorStrength>? {
        return if (device != null && requesterCustom == null) {
            ExtendedRequesterFactory().getCustomMotorStrengthRequester(device!!)
        } else null
    }

    private val bleCache: Cache? get() = device?.let { BleManager.instance.getCache(it) }

    /**
     * With no connected product or no range on it, the range falls back to six values alternating
     * -100 and 100.
     */
    override fun getRange(): IntArray {
        return getProduct()?.propMotorStrenth?.motorStrenthRange ?: intArrayOf(-100, 100, -100, 100, -100, 100)
    }

    /**
     * Custom mode needs product support and a gimbal firmware version code of at least
     * minGimbalVersion; a missing cached version counts as 0, so with minGimbalVersion 120 and no
     * version the answer is false.
     */
    override fun isSupportCustom(): Boolean {
        val product = getProduct()
        if (product?.propCustomMotorStrength?.support == true) {
            val version = bleCache?.getFirmwareVersion(Firmware.Type.GIMBAL)
            val versionCode = version?.versionCode() ?: 0
            return getProduct()!!.propCustomMotorStrength.minGimbalVersion <= versionCode
        }

        return false
    }

    /**
     * Same rule as isSupportCustom, applied to the auto-adaption property: support flag first,
     * then the firmware version code (0 when unknown) checked against minGimbalVersion.
     */
    override fun isSupportAutoAdjust(): Boolean {
        val product = getProduct()
        if (product?.propAutoAdaptionMotorStrength?.support == true) {
            val version = bleCache?.getFirmwareVersion(Firmware.Type.GIMBAL)
            val versionCode = version?.versionCode() ?: 0
            return getProduct()!!.propAutoAdaptionMotorStrength.minGimbalVersion <= versionCode
        }

        return false
    }

    /**
     * The 30000 default also serves as the marker set(course, pitch, roll) uses to recognise an
     * auto-adjust request.
     */
    override fun getAutoStrengthValue(): Int {
        return getProduct()?.propAutoAdaptionMotorStrength?.autoMotorValue
                ?: 30000
    }

    override fun onAttachView() {
        get()
    }

    /**
     * Does nothing without a device; otherwise it fetches the whole per-index array when custom
     * mode is supported, and a single MotorStrength when it is not.
     */
    override fun get() {
        if (getRequester() == null || device == null) return
        view?.showLoading()
        if (isSupportCustom()) {
            getRequesterCustom()?.getParams(true, object : OnGetCallback<SparseArray<CustomMotorStrength>> {
                                           override fun onDataGet(params: SparseArray<CustomMotorStrength>) {
                                               // Looks up the entry stored under key -1 only to log
                                               // its index.
                                               val sensitivity = params[-1]
                                               Logger.d(logTag(), "view: $view, index:${sensitivity.index})")
                                               view?.hideLoading()
                                               view?.updateParams(params)
                                           }

                                           override fun onFail(msg: String) {
                                               Logger.d(logTag(), "onFail: $msg")
                                               view?.hideLoading()
                                               view?.showGetFailedPrompt()
                                           }

                                       }

            )
        } else {
            // The general read passes false as its first argument, where the custom read passes
            // true.
            getRequester()?.getParams(false, object : OnGetCallback<MotorStrength> {
                                     override fun onDataGet(params: MotorStrength) {
                                         Logger.d(logTag(), "view: $view, course:${params.course}")
                                         view?.hideLoading()
                                         view?.updateParams(params)
                                     }

                                     override fun onFail(msg: String) {
                                         Logger.d(logTag(), "onFail: $msg")
                                         view?.hideLoading()
                                         view?.showGetFailedPrompt()
                                     }

                                 }

            )
        }
    }

    /**
     * Runs whenever a device is present, and writes one CustomMotorStrength built from all four
     * arguments through the custom requester.
     */
    override fun set(index: Int, course: Int, pitch: Int, roll: Int) {
        if (getRequester() == null || device == null) return

        view?.showLoading()
        getRequesterCustom()?.setParams(
            CustomMotorStrength(index = index, course = course, pitch = pitch, roll = roll),
            object : OnSetCallback {
                override fun onSuccess() {
                    view?.hideLoading()
                    view?.showSetSuccessPrompt()
                }

                override fun onFail(msg: String) {
                    Logger.d(logTag(), "onFail: $msg")
                    view?.hideLoading()
                    view?.showSetFailedPrompt()
                }
            }
        )
    }

    /**
     * Writes one MotorStrength for all three axes through the general requester.
     */
    override fun set(course: Int, pitch: Int, roll: Int) {
        if (getRequester() == null || device == null) return

        view?.showLoading()
        getRequester()?.setParams(MotorStrength(course = course, pitch = pitch, roll = roll), object : OnSetCallback {
                                 override fun onSuccess() {
                                     view?.hideLoading()
                                     view?.showSetSuccessPrompt()
                                 }

                                 override fun onFail(msg: String) {
                                     Logger.d(logTag(), "onFail: $msg")
                                     view?.hideLoading()
                                     // A failed write counts as an adaptive success when all three
                                     // axes equal the auto value: with the default 30000,
                                     // set(30000, 30000, 30000) failing shows the adaptive prompt,
                                     // while set(30000, 0, 0) failing shows the failure prompt.
                                     if (course == getAutoStrengthValue() && pitch == getAutoStrengthValue() && roll == getAutoStrengthValue()) {
                                         view?.showSetAdaptiveSuccessPrompt()
                                     } else {
                                         view?.showSetFailedPrompt()
                                     }
                                 }

                             }

        )
    }
}
