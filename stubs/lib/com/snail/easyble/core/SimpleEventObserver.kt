// Stand-in for the easyble library's SimpleEventObserver (not served by any registry): an
// EventObserver that ignores every event.
package com.snail.easyble.core

import java.util.UUID

open class SimpleEventObserver : EventObserver {
    override fun onBluetoothStateChanged(state: Int) {}

    override fun onConnectionStateChanged(device: Device) {}

    override fun onConnectFailed(device: Device?, type: Int) {}

    override fun onConnectTimeout(device: Device, type: Int) {}

    override fun onRequestFailed(device: Device, tag: String, requestType: Request.RequestType, failType: Int, src: ByteArray?) {}

    override fun onCharacteristicRead(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {}

    override fun onCharacteristicWrite(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {}

    override fun onCharacteristicChanged(device: Device, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {}

    override fun onNotificationChanged(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, isEnabled: Boolean) {}

    override fun onIndicationChanged(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, isEnabled: Boolean) {}

    override fun onDescriptorRead(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, value: ByteArray) {}

    override fun onRemoteRssiRead(device: Device, tag: String, rssi: Int) {}

    override fun onMtuChanged(device: Device, tag: String, mtu: Int) {}

    override fun onPhyRead(device: Device, tag: String, txPhy: Int, rxPhy: Int) {}

    override fun onPhyUpdate(device: Device, tag: String, txPhy: Int, rxPhy: Int) {}
}
