// Stand-in for the easyble library's Ble (not served by any registry): the entry point over
// android.bluetooth. It scans with the BluetoothLeScanner (results pass the config's device creator),
// keeps one Connection per device address and tells registered observers every event. As Android
// does, a scan needs a location permission and the location service on; without them it reports
// the error to the scan listeners instead.
package com.snail.easyble.core

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.snail.easyble.callback.ConnectionStateChangeListener
import com.snail.easyble.callback.ScanListener
import com.snail.easyble.util.BleLogger

class Ble private constructor() {
    var bleConfig = BleConfig()
    val logger = BleLogger()
    private var context: Context? = null
    private val observable = EventObservable()
    private val scanListeners = ArrayList<ScanListener>()
    private val connections = HashMap<String, Connection>()
    private val handler = Handler(Looper.getMainLooper())
    private var isScanning = false

    private val adapter: BluetoothAdapter?
        get() = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    val isBluetoothAdapterEnabled get() = adapter?.isEnabled == true

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handler.post { report(result.device, result.scanRecord?.bytes, result.rssi) }
        }

        override fun onScanFailed(errorCode: Int) {
            handler.post {
                stopScanQuietly()
                scanListeners.toList().forEach { it.onScanError(2, "scan failed: $errorCode") }
            }
        }
    }

    private val stopScanTask = Runnable { stopScan() }

    fun initialize(application: Application, config: BleConfig) {
        context = application
        bleConfig = config
    }

    fun registerObserver(observer: EventObserver) = observable.registerObserver(observer)

    fun unregisterObserver(observer: EventObserver) = observable.unregisterObserver(observer)

    /** Calls [methodName] on every registered observer that has it (see EventObservable). */
    fun notifyObservers(methodName: String, vararg pairs: ValueTypePair) = observable.notifyAll(methodName, arrayOf(*pairs))

    fun addScanListener(listener: ScanListener) {
        if (!scanListeners.contains(listener)) scanListeners.add(listener)
    }

    fun removeScanListener(listener: ScanListener) {
        scanListeners.remove(listener)
    }

    fun startScan() {
        val ctx = context ?: return
        val scanner = adapter?.bluetoothLeScanner
        if (isScanning || scanner == null) return
        val permitted = listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .any { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) {
            scanListeners.toList().forEach { it.onScanError(0, "no location permission") }
            return
        }
        if (!LocationManagerCompat.isLocationEnabled(ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager)) {
            scanListeners.toList().forEach { it.onScanError(1, "location service off") }
            return
        }
        isScanning = true
        scanListeners.toList().forEach { it.onScanStart() }
        if (bleConfig.scanConfig.acceptSysConnectedDevice) {
            (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
                .getConnectedDevices(BluetoothProfile.GATT).forEach { report(it, null, -120) }
        }
        handler.postDelayed(stopScanTask, bleConfig.scanConfig.scanPeriodMillis.toLong())
        scanner.startScan(scanCallback)
    }

    fun stopScan() {
        if (isScanning) {
            stopScanQuietly()
            scanListeners.toList().forEach { it.onScanStop() }
        }
    }

    /** Stops without telling the scan listeners. */
    fun stopScanQuietly() {
        handler.removeCallbacks(stopScanTask)
        if (isScanning) {
            isScanning = false
            adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        }
    }

    private fun report(bluetoothDevice: android.bluetooth.BluetoothDevice, scanRecord: ByteArray?, rssi: Int) {
        if (!isScanning) return
        val creator = bleConfig.creator
        val device = if (creator != null) creator.valueOf(bluetoothDevice, scanRecord) else Device(bluetoothDevice)
        if (device != null) {
            device.rssi = rssi
            scanListeners.toList().forEach { it.onScanResult(device) }
        }
    }

    /** Connects [device]; a live connection of this same device is returned as it is. */
    @JvmOverloads
    fun connect(device: Device, config: ConnectionConfig? = null, listener: ConnectionStateChangeListener? = null): Connection? {
        val ctx = context ?: return null
        connections[device.addr]?.let {
            if (it.device === device && it.connctionState != 0) return it
            releaseConnection(it.device)
        }
        val connection = Connection(ctx, device, this, listener)
        config?.let {
            connection.config.autoReconnect = it.autoReconnect
            connection.config.connectTimeoutMillis = it.connectTimeoutMillis
        }
        connections[device.addr] = connection
        connection.connect()
        return connection
    }

    fun getConnection(device: Device?): Connection? = device?.let { connections[it.addr] }

    fun getConnection(addr: String?): Connection? = connections[addr]

    /** 0 when there is no connection. */
    fun getConnectionState(device: Device?) = getConnection(device)?.connctionState ?: 0

    /** Drops the link and stops reconnecting; the connection stays until released. */
    fun disconnectConnection(device: Device?) {
        getConnection(device)?.disconnect()
    }

    fun releaseConnection(device: Device?) {
        device?.let { connections.remove(it.addr)?.release() }
    }

    fun releaseAllConnections() {
        val all = connections.values.toList()
        connections.clear()
        all.forEach { it.release() }
    }

    fun refresh(device: Device?) {
        getConnection(device)?.refresh()
    }

    companion object {
        @JvmField
        val instance = Ble()

        fun getInstance() = instance
    }
}
