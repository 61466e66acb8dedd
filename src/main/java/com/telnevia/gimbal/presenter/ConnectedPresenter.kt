/*
 * Keeps the view's product image in step with the model of the active connected device, refreshing
 * it when the view becomes visible and when the lifecycle starts.
 */
package com.telnevia.gimbal.presenter

import androidx.lifecycle.LifecycleOwner

import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.BleManager
import com.telnevia.gimbal.contract.ConnectedContract
import com.telnevia.gimbal.contract.ConnectedContract.View
import com.telnevia.gimbal.util.GimbalUtils

class ConnectedPresenter(view: View) :
    BaseScanPresenter<View, IModel>(view, null), ConnectedContract.Presenter {

    override fun onViewVisible() {
        updateProductImage()
    }

    override fun onStart(owner: LifecycleOwner) {
        // Calling BaseScanPresenter's onStart clears the page-stop flag before the image refresh.
        super<BaseScanPresenter>.onStart(owner)
        updateProductImage()
    }

    private fun updateProductImage() {
        // When no active device is connected, the current image is left as it is.
        if (BleManager.instance.isActiveDeviceConnected()) {
            view?.updateProductImageResource(
                GimbalUtils.getProductResId(BleManager.instance.getActiveDevice()!!.product.model)
            )
        }
    }
}
