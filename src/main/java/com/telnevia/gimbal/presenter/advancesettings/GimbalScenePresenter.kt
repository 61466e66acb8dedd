/*
 * Reads and writes the gimbal's shooting scene without a model. Each request goes through a
 * setting requester built from the current device by the extended requester factory. Attaching the
 * view starts a read, whose result is passed to the view. set writes a scene and shows a success
 * or failure prompt. Both show loading first and hide it in every callback.
 */
package com.telnevia.gimbal.presenter.advancesettings

import android.content.Context

import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.ble.extensions.request.SettingRequester
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.gimbal.contract.advancesettings.GimbalSceneContract
import com.snail.commons.utils.Logger

class GimbalScenePresenter(view: GimbalSceneContract.View, var context: Context):
        BasePresenter<GimbalSceneContract.View, IModel>(view, null), GimbalSceneContract.Presenter, TagProvider {
    private var requester: SettingRequester<ShootingScene, ShootingScene>? = null

    /**
     * Null when there is no device or it is not connected, in which case the protocol flag passed
     * in get is false.
     */
    private val product: FYProduct?
        get() = if (device != null && device!!.isConnected) device!!.product else null

    // A new requester is created on every access
    private val requestFactory: SettingRequester<ShootingScene, ShootingScene>?
        get() = if (device != null && requester == null) {
            ExtendedRequesterFactory().getShootingSceneRequester(device!!)
        } else {
            null
        }

    override fun onAttachView() {
        get()
    }

    override fun get() {
        // The check and the call each read requestFactory, so they build separate requesters. With
        // no device, nothing is shown and no request is made.
        if (requestFactory != null) {
            view?.showLoading()
            requestFactory?.getParams(product?.protocolType == 2, object : OnGetCallback<ShootingScene> {
                override fun onDataGet(params: ShootingScene) {
                    Logger.d(logTag(), "getParams ${params.mode}")
                    view?.hideLoading()
                    view?.updateParams(params)
                }

                override fun onFail(msg: String) {
                    Logger.d(logTag(), "onFail: $msg")
                    view?.hideLoading()
                    view?.showGetFailedPrompt()
                }
            })
        }
    }

    override fun set(scene: ShootingScene) {
        // As in get, no device means no loading indicator and no write.
        if (requestFactory != null) {
            view?.showLoading()
            requestFactory?.setParams(scene, object : OnSetCallback {
                override fun onFail(msg: String) {
                    Logger.d(logTag(), "onFail: $msg")
                    view?.hideLoading()
                    view?.showSetFailedPrompt()
                }

                override fun onSuccess() {
                    Logger.d(logTag(), "onSuccess")
                    view?.hideLoading()
                    view?.showSetSuccessPrompt()
                }
            })
        }
    }
}
