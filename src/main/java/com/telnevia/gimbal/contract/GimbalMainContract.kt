/*
 * Main gimbal screen contract: the view reports its visibility, moves among no-device, selecting,
 * scanning and connected states, pages between scan and connected pages, and opens the camera,
 * joystick or remote control pages, while the presenter adds a single navigation call to scanning.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.presenter.IScanPresenter

interface GimbalMainContract {

    interface View : IView {

        fun isPageVisible(): Boolean

        fun isScanPageVisible(): Boolean

        fun updateStateToNoDeviceFound()

        fun updateStateToSelectDevice()

        fun updateStateToScanning()

        fun updateStateToConnected()

        fun showScanPage(smoothScroll: Boolean)

        fun showConnectedPage(smoothScroll: Boolean, model: FYProduct.Model)

        fun relayoutViews()

        fun onFirmwareCheckResult(hasNew: Boolean)

        fun navigationToCameraPage()

        fun navigationToJoystickPage()

        fun navigationToRemoteControlPage()
    }

    interface Presenter : IPresenter<View>, IScanPresenter {

        fun navigation()
    }
}
