/*
 * Drives the main gimbal screen by switching between a scan page and a connected page based on the
 * connection state, then routing to a product-specific control page once a connection completes.
 * onAttachView registers the presenter on the Gimbal event bus and onDetachView unregisters it.
 * While registered, string actions posted to that bus arrive in onGimbalEvent on the main thread,
 * where they update the scan state or trigger navigation. When onStart finds no connection, it
 * posts a start-scan action to the same bus.
 */
package com.telnevia.gimbal.presenter

import androidx.lifecycle.LifecycleOwner
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.contract.GimbalMainContract
import com.telnevia.gimbal.model.FirmwareNewVersionChecker
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GimbalMainPresenter(view: GimbalMainContract.View) :
    BaseScanPresenter<GimbalMainContract.View, IModel>(view, null), GimbalMainContract.Presenter {
    override fun onStart(owner: LifecycleOwner) {
        super<BaseScanPresenter>.onStart(owner)
        if (isConnected) {
            // device!! assumes that a connected state always comes with a non-null device.
            view?.showConnectedPage(false, device!!.product.model)
        } else {
            view?.showScanPage(false)
            Gimbal.instance.eventBus.post("com.telnevia.gimbal.START_SCAN")
        }
        view?.relayoutViews()
    }

    /**
     * Always shows the connected page first, then picks a destination from the product category,
     * but only while the page is started and visible. Category 4 opens the remote-control page
     * only for the REMOTE model and otherwise stays put. Categories 2 and 3 open the joystick
     * page, and any other category opens the camera page. For example, category 3 goes to the
     * joystick page and category 4 with a non-REMOTE model goes nowhere.
     */
    override fun navigation() {
        view?.showConnectedPage(false, device!!.product.model)
        if (!isPageStopped && view?.isPageVisible() == true) { //判断当前页面是否可见
            val product: FYProduct = device!!.product
            if (product.category == 4) {
                when (product.model) {
                    FYProduct.Model.REMOTE -> {
                        view?.navigationToRemoteControlPage()
                    }

                    else -> Unit
                }
            } else if (product.category != 2 && product.category != 3) {
                view?.navigationToCameraPage()
            } else {
                view?.navigationToJoystickPage()
            }
        }
    }

    override fun onAttachView() {
        super.onAttachView()
        // EventBus throws if the same subscriber registers twice, so repeated attaches are
        // guarded.
        if (!Gimbal.instance.eventBus.isRegistered(this)) {
            Gimbal.instance.eventBus.register(this)
        }
    }

    override fun onDetachView() {
        super.onDetachView()
        Gimbal.instance.eventBus.unregister(this)
    }

    /**
     * Receives every String posted on the Gimbal bus; actions not listed below fall through the
     * when with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGimbalEvent(action: String) {
        when (action) {
            "com.telnevia.gimbal.CONNECTION_COMPLETED" -> {
                // This action also covers a connection that did not end connected. In that case
                // the firmware flag is cleared and the scan page returns, unless the page is
                // stopped.
                if (isConnected) {
                    view?.updateStateToConnected()
                    navigation()
                    //校验是否有新版本固件
                    FirmwareNewVersionChecker(device!!).check {
                        // Only ever reports true. The flag is reset to false on scan start or on a
                        // failed connection.
                        view?.onFirmwareCheckResult(true)
                    }
                } else {
                    if (!isPageStopped) {
                        view?.onFirmwareCheckResult(false)
                        view?.showScanPage(true)
                    }
                }
            }

            "com.telnevia.gimbal.NO_DEVICE_FOUND" -> {
                // Scan-state updates are dropped while the scan page is not visible.
                if (view?.isScanPageVisible() == true) {
                    view?.updateStateToNoDeviceFound()
                }
            }

            "com.telnevia.gimbal.ON_SCAN_START" -> {
                if (view?.isScanPageVisible() == true) {
                    view?.onFirmwareCheckResult(false)
                    view?.updateStateToScanning()
                }
            }

            "com.telnevia.gimbal.ON_DEVICE_DISCOVERED" -> {
                if (view?.isScanPageVisible() == true) {
                    view?.updateStateToSelectDevice()
                }
            }

            "com.telnevia.gimbal.SHOW_SCAN_PAGE" -> {
                //外部消息要求展示扫描、连接页面
                if (!isPageStopped) {
                    view?.showScanPage(true)
                }
            }
        }
    }
}
