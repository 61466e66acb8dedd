/*
 * Connects the follow-mode screen to a FollowModeModel built for the current device. Attaching
 * creates and starts the model, registers a callback and pushes the current mode to the view;
 * detaching destroys the model. Setting a mode shows loading, and the model's set-result callback
 * hides it and reports the result. The two support checks combine a product flag with the gimbal
 * firmware version read from the device's cache.
 */
package com.telnevia.gimbal.presenter.advancesettings

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.BleManager
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.entity.Cache
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.contract.advancesettings.FollowModeContract
import com.telnevia.gimbal.model.FollowModeModel
import com.telnevia.gimbal.model.FollowModeModelImpl

class FollowModePresenter(view: FollowModeContract.View): BasePresenter<FollowModeContract.View, IModel>(view, null),
    FollowModeContract.Presenter {

    private var followModeModel: FollowModeModel? = null

    /**
     * Null when there is no device or when it is not connected, so both support checks then return
     * false.
     */
    private val product: FYProduct?
        get() = if(device != null && device!!.isConnected) device!!.product else null

    private val bleCache: Cache?
        get() = if (device != null) BleManager.instance.getCache(device!!) else null

    override fun onAttachView() {
        device?.let { device ->
            followModeModel = FollowModeModelImpl(device)
            // The model is started before the callback is set and before the first read of its
            // mode.
            followModeModel!!.onCreate()
            followModeModel!!.setCallback(object: FollowModeModel.FollowModeCallback {
                override fun onModeChange(mode: Int) {
                    //do nothing
                }

                override fun onModeSetResult(result: Boolean) {
                    view?.hideLoading()
                    view?.onSetResult(result)
                }

                override fun onGimbaleState(state: GimbalState) {
                    //do nothing
                }

            })
            // Runs after the callback is registered, so the view shows the current mode as soon as
            // the screen attaches.
            getMode()
        }
    }

    override fun onDetachView() {
        followModeModel?.onDestroy()
    }

    override fun setMode(mode: Int) {
        view?.showLoading()
        // Assigning the property sends the change; loading ends only when onModeSetResult fires.
        followModeModel?.mode = mode
    }

    override fun getMode() {
        followModeModel?.let { model ->
            val mode = model.mode
            // Negative values are not forwarded to the view.
            if(mode >= 0) {
                view?.onModeChange(mode)
            }
        }
    }

    override fun supportCoursePitchFollowMode(): Boolean {
        val product = product
        return if(product?.propCoursePitchFollowMode != null && product.propCoursePitchFollowMode.support) {
            // With no cache or no gimbal firmware entry the code falls back to 0. For example, a
            // minGimbalVersion of 120 against a read code of 118 gives false, and against 125
            // gives true.
            val firmwareCode = bleCache?.getFirmwareVersion(Firmware.Type.GIMBAL)?.versionCode() ?: 0
            this.product!!.propCoursePitchFollowMode.minGimbalVersion <= firmwareCode
        } else {
            false
        }
    }

    override fun supportFullFollowMode(): Boolean {
        val product = product
        return if(product?.propFullFollowMode != null && product.propFullFollowMode.support) {
            val firmwareCode = bleCache?.getFirmwareVersion(Firmware.Type.GIMBAL)?.versionCode() ?: 0
            this.product!!.propFullFollowMode.minGimbalVersion <= firmwareCode
        } else {
            false
        }
    }
}
