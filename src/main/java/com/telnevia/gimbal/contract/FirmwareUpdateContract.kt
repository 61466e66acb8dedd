/*
 * Defines a firmware update screen: the presenter starts an update for a firmware type and
 * transport mode, and the view reports progress, finishing, cancellation, the result and Wi-Fi
 * related prompts.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface FirmwareUpdateContract {

    interface View : IView {

        fun updateProgress(progress: Int, total: Int)

        fun cancel()

        fun onFinishing(progress: Int)

        fun showForceUpdatePrompt()

        fun showWifiConnectTimeout()

        fun showUpdateResult(result: Boolean)

        fun showConfigNetwork()
    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        fun start(type: Firmware.Type, mode: Int, path: String?, downloadUrl: String?)

        fun isUpgrading(): Boolean

        fun getKeyboardFirmwareTypeName(type: Firmware.Type): String
    }

    companion object {

        /**
         * Both modes are plain Ints, so the mode parameter of start accepts any Int and nothing
         * here restricts it to these two values.
         */
        const val MODE_BLE = 0

        const val MODE_WIFI = 1

    }

}
