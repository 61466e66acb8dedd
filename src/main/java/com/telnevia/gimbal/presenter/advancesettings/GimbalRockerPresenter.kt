/*
 * Reads and writes joystick settings for the connected gimbal, moving a view through its loading,
 * result and failure states. get runs as soon as the view attaches. Both get and set go through
 * the Requester getter, which builds a requester from ExtendedRequesterFactory whenever a device
 * is present. The product getter supplies the protocol flag for reads. Nothing is requested when
 * no device exists, and the view is reached through null-safe calls, so a missing view is skipped.
 */
package com.telnevia.gimbal.presenter.advancesettings

import android.content.Context

import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.GimbalRockerContract
import com.snail.commons.utils.Logger
import com.snail.commons.utils.ToastUtils

class GimbalRockerPresenter(view: GimbalRockerContract.View, context: Context) : BasePresenter<GimbalRockerContract.View, IModel>(view, null), TagProvider, GimbalRockerContract.Presenter {
    var context: Context = context
    /**
     * Yields the device's product only while the device exists and reports itself connected;
     * otherwise it is null, which makes the protocol check in get false.
     */
    private val product:FYProduct?
        get() {
            return if(device!=null && device!!.isConnected){
                device!!.product
            } else{
                null
            }
        }
    private var requester: SettingRequester<JoystickSetting, JoystickSetting>?=null

    //requester is never assigned, so each access creates a new requester while a device is present
    private val Requester:SettingRequester<JoystickSetting,JoystickSetting>?
    get() {
        return if (device != null && requester == null) {
            ExtendedRequesterFactory().getJoystickSettingRequester(device!!)
        } else {
            null
        }
    }

    override fun onAttachView() {
        get()
    }

    override fun get() {
        if (Requester != null) {
            view?.showLoading()
            // The first argument is true only when a connected product reports protocolType 2; a
            // null product gives false.
            Requester?.getParams(product?.protocolType == 2, object : OnGetCallback<JoystickSetting> {
                override fun onDataGet(params: JoystickSetting) {
                    view?.hideLoading()
                    view?.updateParams(params)
                }

                override fun onFail(msg: String) {
                    Logger.d(logTag(), "onFail: $msg")
                    view?.hideLoading()
                    ToastUtils.showShort(R.string.read_fail)
                }
            })
        }
    }

    override fun set(rockerSetting: JoystickSetting) {
        if (Requester != null) {
            view?.showLoading()
            // Sends a new JoystickSetting built from the four course and pitch fields of the
            // argument, not the passed object itself.
            Requester?.setParams(JoystickSetting(rockerSetting.courseReverse, rockerSetting.courseSpeed, rockerSetting.pitchReverse, rockerSetting.pitchSpeed), object : OnSetCallback {
                override fun onFail(msg: String) {
                    Logger.d(logTag(), "onFail: $msg")
                    view?.hideLoading()
                    view?.showSetFailedPrompt()
                }

                override fun onSuccess() {
                    view?.hideLoading()
                    view?.showSetSuccessPrompt()
                }
            })
        }
    }
}
