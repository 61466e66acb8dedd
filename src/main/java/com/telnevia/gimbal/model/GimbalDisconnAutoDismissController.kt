/*
 * Dismisses a dialog once the BLE device it was built with disconnects. enable registers an
 * observer with the shared Ble instance and disable unregisters it, so the two calls must be
 * paired or the observer keeps receiving events.
 */
package com.telnevia.gimbal.model

import com.telnevia.basic.model.AutoDismissController
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.widget.dialog.BaseDialog

/**
 * 云台断开连接时自动关闭对话框
 */
class GimbalDisconnAutoDismissController(private val device: Device, private val dialog: BaseDialog) : AutoDismissController() {
    private val eventObserver = object : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        override fun onConnectionStateChanged(device: Device) {
            // Events for other devices are ignored; the comparison uses the constructor's device,
            // not the callback parameter of the same name.
            if (device == this@GimbalDisconnAutoDismissController.device && device.isDisconnected) {
                dialog.dismiss()
            }
        }
    }

    override fun enable() {
        Ble.instance.registerObserver(eventObserver)
    }

    override fun disable() {
        Ble.instance.unregisterObserver(eventObserver)
    }
}
