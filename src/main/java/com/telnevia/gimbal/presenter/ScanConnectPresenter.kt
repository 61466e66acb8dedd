/*
 * Drives a BLE scan-then-connect screen for a gimbal: on attach it registers a scan listener and
 * event observer, then either shows the already connected device and checks its firmware, or
 * starts a scan. Each scan fills a deduplicated device list, and a main-thread handler polls every
 * 100 ms so that, once three seconds have passed and auto connect is on, the scan stops and the
 * first device after sorting is connected. If a scan ends without a connection, the list is sorted
 * and then either auto connected or shown, or the no-device page appears. A connection counts as
 * successful when a notification is enabled, which triggers a firmware check; timeouts and
 * failures clear the connecting flag shortly after. Gimbal state responses update the battery
 * level only when it changes.
 */
package com.telnevia.gimbal.presenter

import android.os.Handler
import android.os.Looper
import com.telnevia.basic.BaseApplication
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.contract.ScanConnectContract
import com.telnevia.gimbal.model.FirmwareNewVersionChecker
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.utils.isRunInDebug
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.callback.ScanListener
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import java.util.UUID

class ScanConnectPresenter(view: ScanConnectContract.View) :
    BaseScanPresenter<ScanConnectContract.View, IModel>(view, null), ScanConnectContract.Presenter {

    companion object {

        /**
         * 自动连接前的最短扫描时长，单位毫秒。
         */
        private const val AUTO_CONNECT_SCAN_PERIOD = 3000L
    }

    //正在连接中
    private var isConnecting = false

    //手机端正在扫描设备?
    private var isScanning: Boolean = false

    //正在扫描中?
    override fun isScanning() = isScanning

    /**
     * Set when a scan starts; both the auto-connect poll and the delayed device list page measure
     * elapsed time from it.
     */
    private var scanStartTime: Long = 0
    /**
     * Cleared at each scan start and sorted in place before index 0 is picked, so the chosen
     * device depends on BleDevice ordering.
     */
    private val deviceList = ArrayList<BleDevice>()

    /**
     * Bound to the main looper, so posted runnables run on the same thread as the observer
     * callbacks marked RunOn.MAIN.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onAttachView() {
        Ble.getInstance().addScanListener(scanListener)
        // After 20 seconds of scanning, onScanStop decides whether to connect, list the devices or
        // show the empty page.
        Ble.getInstance().bleConfig.scanConfig.scanPeriodMillis = 20 * 1000
        //在开始扫描前先停止之前的扫描
        Ble.getInstance().stopScan()
        Ble.getInstance().registerObserver(eventObserver)
        //已连接时，校验云台固件升级包
        if (isConnected) {
            view?.showConnected(device!!)
            // Here the second flag is false; after a fresh connection the observer passes true.
            FirmwareNewVersionChecker(device!!).check {
                view?.onFirmwareCheckResult(true, false)
            }
        } else {
            startScan()
        }
    }

    override fun onDetachView() {
        Ble.getInstance().removeScanListener(scanListener)
        Ble.getInstance().stopScan()
        Ble.getInstance().unregisterObserver(eventObserver)
    }

    /**
     * Posted with a delay so the list page appears no earlier than three seconds after the scan
     * started.
     */
    private val deviceDiscoveredRunnable = Runnable { view?.showDeviceListPage() }

    override fun startScan() {
        // Cancels the previous scan's timers so they can't fire against the new scan.
        handler.removeCallbacks(deviceDiscoveredRunnable)
        handler.removeCallbacks(checkAutoConnectRunnable)
        if (!Ble.getInstance().isBluetoothAdapterEnabled) {
            view?.requestEnableBluetooth()
            view?.showNoDeviceFound()
            return
        }
        isConnecting = false
        Ble.getInstance().releaseAllConnections()
        // A running scan is stopped quietly first, so the restart begins a new scan and
        // onScanStart resets the list.
        if (isScanning) Ble.getInstance().stopScanQuietly()
        Ble.getInstance().startScan()
    }

    override fun stopScan() {
        Ble.getInstance().stopScan()
        handler.removeCallbacks(checkAutoConnectRunnable)
    }

    override fun connect(device: BleDevice) {
        view?.showConnecting(device.product.model)
        isConnecting = true
        // Dropping existing connections first leaves only the new one open.
        Ble.getInstance().releaseAllConnections()
        BleManager.instance.connect(device, true)
    }

    private val scanListener = object : ScanListener {
        override fun onScanStart() {
            // A scan that starts while a connection is pending leaves the list and page untouched.
            if (!isConnecting) {
                isScanning = true
                view?.onFirmwareCheckResult(false, false)
                scanStartTime = System.currentTimeMillis()
                // Starts the polling loop at once; it reposts itself until it connects or is
                // removed.
                handler.post(checkAutoConnectRunnable)
                deviceList.clear()
                view?.showScanningPage()
                view?.refreshDiscoveredDevicesAdapter(deviceList)
            }
        }

        override fun onScanResult(bleDevice: Device) {
            if (!deviceList.contains(bleDevice as BleDevice)) {
                deviceList.add(bleDevice)
                if (isRunInDebug(BaseApplication.instance)) {
                    view?.showDeviceListPage()
                } else {
                    // For example, a scan started at 1000 ms with a device found at 2200 ms gives
                    // 1800, so the page shows at 4000 ms; after three seconds the value is
                    // negative and the page shows at once.
                    val change = scanStartTime + AUTO_CONNECT_SCAN_PERIOD - System.currentTimeMillis()
                    handler.postDelayed(deviceDiscoveredRunnable, change)
                }
                view?.refreshDiscoveredDevicesAdapter(deviceList)
            }
        }

        override fun onScanStop() {
            // A stopped scan cancels both pending timers before the final decision.
            handler.removeCallbacks(deviceDiscoveredRunnable)
            handler.removeCallbacks(checkAutoConnectRunnable)
            if (!isConnecting) {
                if (deviceList.isNotEmpty()) {
                    deviceList.sort()
                    if (isAutoConnect) {
                        connect(deviceList[0])
                    } else {
                        view?.showDeviceListPage()
                    }
                } else {
                    view?.showNoDeviceFound()
                }
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            //0：缺少定位权限，1：定位服务已关闭
            when (errorCode) {
                0 -> view?.onLeakLocationPermissions()
                1 -> view?.onLocationServiceClosed()
            }
        }
    }

    private val checkAutoConnectRunnable = object : Runnable {
        override fun run() {
            // For example, 3100 ms elapsed makes timeout true, while 2900 ms reposts the check.
            val period = System.currentTimeMillis() - scanStartTime
            val timeout = period >= AUTO_CONNECT_SCAN_PERIOD
            // While the gimbal is upgrading, too little time has passed, a connection is pending,
            // no device was found or auto connect is off, the check repeats in 100 ms.
            if (Gimbal.instance.isUpgrading() || !timeout || isConnecting
                || deviceList.isEmpty() || !isAutoConnect
            ) {
                handler.postDelayed(this, 100)
            } else {
                stopScan()
                deviceList.sort()
                connect(deviceList[0])
            }
        }
    }

    private val eventObserver = object : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        override fun onNotificationChanged(
            device: Device,
            tag: String,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            descriptorUuid: UUID,
            isEnabled: Boolean
        ) {
            // Disabling a notification does not count as a connection.
            if (isEnabled) {
                view?.showConnected(device as BleDevice)
                view?.onConnectSuccess()
                FirmwareNewVersionChecker(device as BleDevice).check {
                    view?.onFirmwareCheckResult(true, true)
                }
            }
        }

        @InvokeThread(RunOn.MAIN)
        override fun onConnectTimeout(device: Device, timeoutType: Int) {
            stopScan()
            //显示连接失败
            view?.showConnectFailed()
            // The flag stays set for 80 ms, so scan events arriving in that window are still
            // treated as during a connection.
            handler.postDelayed({ isConnecting = false }, 100 - 20)
        }

        @InvokeThread(RunOn.MAIN)
        override fun onConnectFailed(device: Device?, failedType: Int) {
            stopScan()
            view?.showConnectFailed()
            handler.postDelayed({ isConnecting = false }, 100 - 20)
        }

        // Starts at -1, so the first valid level is always reported.
        private var lastBatLevel = -1
        @InvokeThread(RunOn.MAIN)
        override fun onResponseEvent(event: ResponseEvent) {
            //48：云台状态
            if (event.reqRespId == 48) {
                val gimbal = event.data as GimbalState
                // A level of -1 from the gimbal is ignored, and so is a repeat of the last level.
                if (gimbal.batLevel != -1 && gimbal.batLevel != lastBatLevel) {
                    lastBatLevel = gimbal.batLevel
                    val level = GimbalUtils.getGimbalElectricity(event.device, lastBatLevel)
                    // Negative converted levels are not shown.
                    if (level >= 0) {
                        view?.onGimbalBatLevel(level)
                    }
                }
            }
        }
    }
}
