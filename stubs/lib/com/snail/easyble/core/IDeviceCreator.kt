// Stand-in for the easyble library's IDeviceCreator (not served by any registry): makes the Device of
// a scan result, or null to drop it.
package com.snail.easyble.core

import android.bluetooth.BluetoothDevice

interface IDeviceCreator {
    fun valueOf(device: BluetoothDevice, scanRecord: ByteArray?): Device?
}
