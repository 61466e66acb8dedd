// Stand-in for the easyble library's BleConfig (not served by any registry): scan settings and the
// creator that turns scan results into Devices.
package com.snail.easyble.core

open class BleConfig {
    val scanConfig = ScanConfig()
    internal var creator: IDeviceCreator? = null

    fun setDeviceCreator(creator: IDeviceCreator): BleConfig {
        this.creator = creator
        return this
    }
}

class ScanConfig {
    var scanPeriodMillis = 10000
    internal var acceptSysConnectedDevice = false

    /** Scans always use the BluetoothLeScanner here. */
    fun setUseBluetoothLeScanner(use: Boolean) = this

    /** Also report devices the system is already connected to. */
    fun setAcceptSysConnectedDevice(accept: Boolean): ScanConfig {
        acceptSysConnectedDevice = accept
        return this
    }
}

class ConnectionConfig {
    var autoReconnect = true
    var connectTimeoutMillis = 10000
}
