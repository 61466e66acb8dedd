// Stand-in for the easyble library's EventObserver (not served by any registry): what Ble tells its
// registered observers.
package com.snail.easyble.core

import java.util.UUID

interface EventObserver {
    fun onBluetoothStateChanged(state: Int)

    fun onConnectionStateChanged(device: Device)

    fun onConnectFailed(device: Device?, type: Int)

    fun onConnectTimeout(device: Device, type: Int)

    fun onRequestFailed(device: Device, tag: String, requestType: Request.RequestType, failType: Int, src: ByteArray?)

    fun onCharacteristicRead(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray)

    fun onCharacteristicWrite(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray)

    fun onCharacteristicChanged(device: Device, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray)

    fun onNotificationChanged(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, isEnabled: Boolean)

    fun onIndicationChanged(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, isEnabled: Boolean)

    fun onDescriptorRead(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, value: ByteArray)

    fun onRemoteRssiRead(device: Device, tag: String, rssi: Int)

    fun onMtuChanged(device: Device, tag: String, mtu: Int)

    fun onPhyRead(device: Device, tag: String, txPhy: Int, rxPhy: Int)

    fun onPhyUpdate(device: Device, tag: String, txPhy: Int, rxPhy: Int)
}
