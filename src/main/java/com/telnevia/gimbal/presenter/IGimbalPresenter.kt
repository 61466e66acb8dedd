/*
 * Default getters that read Bluetooth state from the BleManager and Ble singletons on every
 * access, so all implementers see the same active device rather than holding their own copy.
 */
package com.telnevia.gimbal.presenter

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Cache
import com.telnevia.ble.request.Communicator
import com.snail.easyble.core.Ble

interface IGimbalPresenter {
    val isConnected: Boolean
        get() = BleManager.instance.isActiveDeviceConnected

    val isBluetoothEnabled: Boolean
        get() = Ble.instance.isBluetoothAdapterEnabled

    val device: BleDevice?
        get() = BleManager.instance.activeDevice

    val communicator: Communicator?
        get() = BleManager.instance.getCommunicator(device)

    /**
     * device!! is reached only when isConnected is true; when disconnected, the result is null.
     */
    val cache: Cache?
        get() = if (isConnected) BleManager.instance.getCache(
            device!!
        ) else null
}
