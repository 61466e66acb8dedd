/*
 * Runs a BLE scan for the gimbal scan screen, then either connects to a device automatically or
 * shows the list of found devices. A scan listener fills a shared device list as results arrive. A
 * main-thread handler runs an auto-connect poll and a delayed device-discovered callback, and both
 * measure time from the scan start time set when a scan begins. When the poll succeeds or the scan
 * stops, the list is sorted and its first entry is connected, or the device list page is shown. A
 * BLE event observer clears the connecting flag on failure and reports connection results to the
 * view or the event bus. onAttachView registers the listener, the observer and the event-bus
 * subscription, and onDetachView removes them again.
 */
package com.telnevia.gimbal.presenter

import android.os.Handler
import android.os.Looper

import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.entity.BleDevice
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.contract.ScanContract
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.callback.ScanListener
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.easyble.core.EventObserver

import java.util.UUID

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScanPresenter(view: ScanContract.View) :
    BaseScanPresenter<ScanContract.View, IModel>(view, null), ScanContract.Presenter {
    /**
     * Results are kept in arrival order until they are sorted. Repeats are skipped with contains,
     * so the device type's equality decides what counts as a duplicate.
     */
    private val deviceList: ArrayList<BleDevice> = ArrayList<BleDevice>()
    private val handler = Handler(Looper.getMainLooper())
    private val checkAutoConnectRunnable = CheckAutoConnectRunnable()
    private var scanStartTime = 0L
    private var isScanning = false
    /**
     * connect sets this flag, and startScan, a connect timeout or a connect failure clears it.
     * While it is set, scan start and stop callbacks only remove pending callbacks and do nothing
     * else.
     */
    private var isConnecting = false
    /**
     * Holds the previous connection state, so the next state change can tell whether the device
     * dropped to disconnected from state 5.
     */
    private var lastState = 0
    private val deviceDiscoveredRunnable = Runnable { onDeviceDisconvered() }

    private val scanListener: ScanListener = object : ScanListener {
        override fun onScanError(errorCode: Int, errorMsg: String) {
            // Only codes 0 and 1 reach the view; any other error code is ignored.
            when (errorCode) {
                0 -> this@ScanPresenter.view?.onLeakLocationPermissions()
                1 -> this@ScanPresenter.view?.onLocationServiceClosed()
            }
        }

        override fun onScanResult(device: Device) {
            if (!deviceList.contains(device)) {
                deviceList.add(device as BleDevice)
                if (!isAutoConnect) {
                    // The delay is counted from scan start, so the callback lands at the 3000 ms
                    // mark whenever the device appears. For example, a device found 1200 ms in
                    // posts it 1800 ms later. A device found after 3000 ms gives a negative delay,
                    // so the callback runs promptly. Each new device posts another copy, and
                    // removeCallbacks clears them all.
                    handler.postDelayed(
                        deviceDiscoveredRunnable, AUTO_CONNECT_SCAN_PERIOD - System.currentTimeMillis() + scanStartTime
                    )
                }
                this@ScanPresenter.view?.refreshDiscoveredDevicesAdapter(
                    deviceList
                )
            }
        }

        override fun onScanStart() {
            // A scan start during a connection attempt leaves the list, the timers and the page
            // untouched.
            if (isConnecting) {
                return
            }
            isScanning = true
            scanStartTime = System.currentTimeMillis()
            handler.post(checkAutoConnectRunnable)
            deviceList.clear()
            Gimbal.instance.eventBus.post("com.telnevia.gimbal.ON_SCAN_START")
            this@ScanPresenter.view?.showScanningPage()
            this@ScanPresenter.view?.refreshDiscoveredDevicesAdapter(deviceList)
        }

        override fun onScanStop() {
            // Pending callbacks are removed before the connecting check, so they cannot fire after
            // the scan ends even while a connection is under way.
            handler.removeCallbacks(deviceDiscoveredRunnable)
            handler.removeCallbacks(checkAutoConnectRunnable)

            if (isConnecting) {
                return
            }
            if (deviceList.isNotEmpty()) {
                // The sort uses the device type's natural ordering, and index 0 is the device that
                // gets connected.
                deviceList.sort()
                if (isAutoConnect) {
                    connect(deviceList[0])
                } else {
                    onDeviceDisconvered()
                }
            } else {
                this@ScanPresenter.view?.showNoDeviceFound()
                Gimbal.instance.eventBus.post("com.telnevia.gimbal.NO_DEVICE_FOUND")
            }
        }
    }
    private val eventObserver: EventObserver = object : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        public override fun onConnectTimeout(device: Device, type: Int) {
            isConnecting = false
            this@ScanPresenter.view?.showConnectFailed()
        }

        @InvokeThread(RunOn.MAIN)
        public override fun onConnectFailed(device: Device?, type: Int) {
            isConnecting = false
            this@ScanPresenter.view?.showConnectFailed()
        }

        @InvokeThread(RunOn.MAIN)
        public override fun onConnectionStateChanged(device: Device) {
            // Only a drop to disconnected straight from state 5 sends the user back to the scan
            // page. lastState is updated afterwards, so each event is compared with the one before
            // it.
            if (device.isDisconnected && lastState == 5) {
                Gimbal.instance.eventBus.post("com.telnevia.gimbal.SHOW_SCAN_PAGE")
                this@ScanPresenter.view?.dismissConnecting()
            }
            lastState = device.connectionState
        }

        @InvokeThread(RunOn.MAIN)
        public override fun onNotificationChanged(
            device: Device,
            tag: String,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            descriptorUuid: UUID,
            isEnabled: Boolean
        ) {
            // Only enabled notifications count as a finished connection. If the page is stopped,
            // the event bus is notified instead of the view.
            if (isEnabled) {
                if (isPageStopped) {
                    notifyConnectionCompleted()
                } else {
                    val fragment = this@ScanPresenter.view
                    fragment?.showConnected()
                }
            }
        }
    }

    override fun isScanning(): Boolean {
        return isScanning
    }

    override fun startScan() {
        handler.removeCallbacks(deviceDiscoveredRunnable)
        handler.removeCallbacks(checkAutoConnectRunnable)
        // With the adapter off, no scan starts. The view is asked to enable Bluetooth and is told
        // that no device was found.
        if (!Ble.instance.isBluetoothAdapterEnabled) {
            view?.requestEnableBluetooth()
            view?.showNoDeviceFound()
            Gimbal.instance.eventBus.post("com.telnevia.gimbal.NO_DEVICE_FOUND")
            return
        }

        isConnecting = false
        // Existing connections are released, and a running scan is stopped quietly, before the new
        // scan starts.
        Ble.instance.releaseAllConnections()
        if (isScanning) {
            Ble.instance.stopScanQuietly()
        }
        Ble.instance.startScan()
    }

    private fun onDeviceDisconvered() {
        Gimbal.instance.eventBus.post("com.telnevia.gimbal.ON_DEVICE_DISCOVERED")
        view?.showDeviceListPage()
    }

    override fun stopScan() {
        Ble.instance.stopScan()
        handler.removeCallbacks(checkAutoConnectRunnable)
    }

    override fun onAttachView() {
        Ble.instance.addScanListener(scanListener)
        // A 20-second scan period runs well past the 3000 ms auto-connect window, so the poll can
        // act before the scan ends by itself.
        Ble.instance.bleConfig.scanConfig.scanPeriodMillis = 20 * 1000
        Ble.instance.stopScan()
        Ble.instance.registerObserver(eventObserver)
        // EventBus rejects a second registration of the same subscriber, so a repeated attach
        // without a detach is guarded here.
        if (!Gimbal.instance.eventBus.isRegistered(this)) {
            Gimbal.instance.eventBus.register(this)
        }
    }

    override fun onDetachView() {
        Ble.instance.removeScanListener(scanListener)
        Ble.instance.stopScan()
        Ble.instance.unregisterObserver(eventObserver)
        Gimbal.instance.eventBus.unregister(this)
    }

    override fun notifyConnectionCompleted() {
        if (isConnected) {
            Gimbal.instance.eventBus.post("com.telnevia.gimbal.CONNECTION_COMPLETED")
        }
    }

    override fun connect(device: BleDevice) {
        // The connecting dialog appears only on a running, visible page, but the connection goes
        // ahead either way.
        if (!isPageStopped && view?.isViewVisible() == true) {
            view?.showConnecting(device.product.model)
        }
        isConnecting = true
        // Other connections are dropped first, so only the chosen device stays connected.
        Ble.instance.releaseAllConnections()
        BleManager.instance.connect(device, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGimbalEvent(action: String) {
        // Any other action string is ignored.
        when (action) {
            "com.telnevia.gimbal.START_SCAN" -> startScan()
        }
    }

    // Polls every 100 ms; once the auto-connect period has passed, connects to the first device after sorting.
    private inner class CheckAutoConnectRunnable : Runnable {
        override fun run() {
            val timeToCheck = System.currentTimeMillis() - scanStartTime >= AUTO_CONNECT_SCAN_PERIOD
            // A connection happens only when at least 3000 ms have passed since scan start and
            // every other condition holds. Otherwise the check is posted again and repeats until
            // the scan stops or a connection begins.
            if (!Gimbal.instance.isUpgrading() && timeToCheck && !isConnecting && deviceList.isNotEmpty() && isAutoConnect) {
                stopScan()
                deviceList.sort()
                connect(deviceList[0])
            } else {
                handler.postDelayed(this, 100)
            }
        }
    }

    companion object {
        /**
         * Both the auto-connect poll and the delayed device-discovered callback use this window.
         */
        private const val AUTO_CONNECT_SCAN_PERIOD = 3000L
    }
}
