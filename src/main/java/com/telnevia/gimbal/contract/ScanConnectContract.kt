/*
 * Scan-and-connect flow whose presenter is both a scan presenter and a gimbal presenter: it starts
 * and stops scanning and connects a chosen BleDevice, while the view moves through scanning,
 * device list, no-device, connecting, connected and failed states and reports battery level,
 * firmware check results, and missing permissions, location service or Bluetooth.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.gimbal.presenter.IGimbalPresenter
import com.telnevia.gimbal.presenter.IScanPresenter

interface ScanConnectContract {

    interface View : IView {

        fun showScanningPage()

        fun showDeviceListPage()

        fun showNoDeviceFound()

        fun showConnecting(model: FYProduct.Model)

        fun showConnected(device: BleDevice)

        fun showConnectFailed()

        fun onConnectSuccess()

        fun onGimbalBatLevel(level: Int)

        fun refreshDiscoveredDevicesAdapter(devices: List<BleDevice>)

        fun onFirmwareCheckResult(hasNew: Boolean, prompt: Boolean)

        fun onLeakLocationPermissions()

        fun onLocationServiceClosed()

        fun requestEnableBluetooth()

    }

    interface Presenter : IPresenter<View>, IScanPresenter, IGimbalPresenter {

        fun isScanning(): Boolean

        fun startScan()

        fun stopScan()

        fun connect(device: BleDevice)

    }

}
