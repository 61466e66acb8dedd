/*
 * Covers choosing and preparing a firmware update: the presenter prepares a type, can redownload
 * or cancel preparation, and the view lists types, shows download and version-reading state, and
 * routes to a BLE or Wi-Fi update.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.Firmware
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface FirmwareUpdateEntranceContract {

    interface View : IView {

        /**
         * Unlike navigationToBleMode, no Firmware.Type is passed to this route.
         */
        fun navigationToSpg2BleUpdate(info: FileVerInfo.Cell, versionName: String, path: String)

        fun navigationToBleMode(info: FileVerInfo.Cell, versionName: String, type: Firmware.Type, path: String)

        /**
         * The Wi-Fi route receives no local path, unlike both BLE routes.
         */
        fun navigationToWifiMode(info: FileVerInfo.Cell, versionName: String, type: Firmware.Type)

        fun onDataSetChange(items: List<Firmware.Type>)

        fun showDownloadingFirmware()

        fun showReadingFirmwareVersion()

        fun onGimbalDisconnected()

        fun updateDownloadProgress(progress: Int)

        fun showDownloadFailed()

        fun showNewestPrompt()

    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        fun setAutoUpdate(type: Firmware.Type)

        fun prepare(type: Firmware.Type)

        fun redownload()

        fun cancelPreparing()
    }

}
