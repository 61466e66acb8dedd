/*
 * Reacts to connection-state changes of the one Device it was built for and ignores events from
 * other devices. On state 5, for a BleDevice, it registers a FirmwareQueryObserver, turns on
 * notifications and creates a parser chosen by protocol type. On state 0 or 6 it releases that
 * parser, unregisters the observer and cancels the device's queued requests.
 */
package app.ble.core

import app.ble.control.DeviceParser
import app.ble.control.DeviceResponseParser
import app.ble.control.GimbalPacketHandler
import app.ble.request.RequestQueue
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.snail.easyble.callback.ConnectionStateChangeListener
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device

class ConnectionStateHandler internal constructor(private val device: Device) : ConnectionStateChangeListener {
    /**
     * Set on state 5 and released on state 0 or 6; it is null until the device first reaches state
     * 5, so the release is guarded.
     */
    private var controller: DeviceParser? = null
    private val observer: FirmwareQueryObserver

    init {
        this.observer = FirmwareQueryObserver()
    }

    override fun onConnectFailed(device: Device?, error: Int) {
        if (this.device == device) {
        }
    }

    override fun onConnectTimeout(device: Device, error: Int) {
    }

    override fun onConnectionStateChanged(device: Device) {
        if (this.device == device) {
            when (device.connectionState) {
                0, 6 -> {
                    if (this.controller != null) {
                        this.controller!!.release()
                    }

                    Ble.instance.unregisterObserver(this.observer)
                    // Only state 6 clears the manager's active device, and only if it still points
                    // at this device.
                    if (device.connectionState == 6) {
                        val mgr = BleManager.instance
                        if (mgr.activeDevice == device) {
                            mgr.activeDevice = null
                        }
                    }

                    RequestQueue.instance.cancelForDevice(device)
                }
                5 -> if (device is BleDevice) {
                    // The observer is registered before notifications are toggled on, so it is
                    // already listening when the notification change arrives and triggers its
                    // firmware queries.
                    Ble.instance.registerObserver(this.observer)

                    val mgr = BleManager.instance
                    mgr.getCommunicator(device).toggleNormalNotification(true)
                    this.controller = if (device.product.protocolType == 2) GimbalPacketHandler(device) else DeviceResponseParser(device)
                }
            }
        }
    }
}
