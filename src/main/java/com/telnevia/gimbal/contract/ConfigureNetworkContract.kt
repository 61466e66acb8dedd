/*
 * Links a camera network setup screen to its presenter: the presenter lists brands and loads the
 * cameras supported for one brand, and the view shows camera lists, Wi-Fi choices, firmware
 * download prompts and the connection outcome.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.CameraInfo
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface ConfigureNetworkContract {

    interface View : IView {

        fun showSupportCameraList(list: List<CameraInfo>)

        /**
         * The SSID is passed as raw bytes, so the view decides how to decode it.
         */
        fun showConnectWifi(ssid: ByteArray, cameraId: Int)

        fun showWifiList(cameraId: Int)

        fun showPrevious()

        fun showNeedDownloadFirmwareDialog(firmwareType: Firmware.Type, cameraBrand: String)

        fun onConnected()

        fun onConnectTimeout()
    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        fun getCameraBrandList(): List<Int>

        fun getSupportCameraList(brand: Int)
    }
}
