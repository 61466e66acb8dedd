/*
 * Reads and writes the gimbal follow setting, made of courseDead, courseSpeed, pitchDead and
 * pitchSpeed, through a SettingRequester from ExtendedRequesterFactory. Attaching the view starts
 * a read. Both read and write show loading first. In their callbacks they hide loading, then
 * either pass the data to the view or show a success or failure prompt. Failures are also logged
 * under this presenter's tag.
 */
package com.telnevia.gimbal.presenter.advancesettings

import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.data.FollowSetting
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.advancesettings.GimbalFollowContract
import com.snail.commons.utils.Logger

class GimbalFollowPresenter(view: GimbalFollowContract.View): BasePresenter<GimbalFollowContract.View, IModel>(view, null),
    GimbalFollowContract.Presenter, TagProvider {

    /**
     * The getter builds a requester for the current device while the backing field is null and
     * returns null when there is no device; a read does not store the result.
     */
    private var requester: SettingRequester<FollowSetting, FollowSetting>? = null
    private get() {
        return if(device != null && field == null) {
            ExtendedRequesterFactory().getFollowSettingRequester(device!!)
        } else {
            null
        }
    }


    override fun onAttachView() {
        get()
    }

    override fun get() {
        // When no requester can be built, nothing happens, not even the loading indicator.
        if(requester != null) {
            view?.showLoading()
            requester?.getParams(
                device?.product?.protocolType == 2,
                object: OnGetCallback<FollowSetting> {
                    override fun onDataGet(params: FollowSetting) {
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

    override fun set(followSetting: FollowSetting) {
        if(requester != null) {
            view?.showLoading()
            // Sends a new FollowSetting carrying only the four course and pitch values from the
            // caller's object.
            requester?.setParams(
                FollowSetting(
                    followSetting.courseDead,
                    followSetting.courseSpeed,
                    followSetting.pitchDead,
                    followSetting.pitchSpeed
                ),
                object: OnSetCallback{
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
    }

}
