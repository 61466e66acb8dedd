// Stand-in for the easyble library's Device (not served by any registry): a scanned BLE device and
// the state of its connection (0 disconnected, 1 connecting, 3 connected, 4 discovering services,
// 5 services discovered = ready, 6 released).
package com.snail.easyble.core

import android.bluetooth.BluetoothDevice
import android.os.Parcel

open class Device(val originalDevice: BluetoothDevice) : Comparable<Device> {
    var name: String = originalDevice.name ?: ""
    var addr: String = originalDevice.address
    var rssi = -120
    var connectionState = 0

    val isConnected get() = connectionState == 5
    val isConnecting get() = connectionState in 1..4
    val isDisconnected get() = connectionState == 0 || connectionState == 6

    /** The stronger signal sorts first. */
    override fun compareTo(other: Device) = other.rssi.compareTo(rssi)

    override fun equals(other: Any?) = other is Device && addr == other.addr

    override fun hashCode() = addr.hashCode()

    open fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(originalDevice, flags)
        dest.writeString(name)
        dest.writeString(addr)
        dest.writeInt(rssi)
        dest.writeInt(connectionState)
    }

    /** Reads what writeToParcel wrote after the BluetoothDevice. */
    fun readFromParcel(source: Parcel) {
        name = source.readString() ?: ""
        addr = source.readString() ?: addr
        rssi = source.readInt()
        connectionState = source.readInt()
    }
}
