/*
 * Presents the remote control screen. start closes the view when a device exists but is
 * disconnected, and upgrade opens the firmware update entrance with the chosen firmware type's
 * value.
 */
package com.telnevia.gimbal.presenter

import android.app.Activity
import android.content.Intent
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.contract.RemoteControlContract
import com.telnevia.gimbal.ui.activity.FirmwareUpdateEntranceActivity

class RemoteControlPresenter(view: RemoteControlContract.View) :
    BasePresenter<RemoteControlContract.View, IModel>(view, null), RemoteControlContract.Presenter {
    override fun start() {
        val device = this.device
        // A null device doesn't close the view, because only a present, disconnected device does.
        if(device != null && !device.isConnected){
            view?.exit()
        }
    }

    override fun upgrade(activity: Activity, firmwareType: Firmware.Type) {
        val device = this.device
        // Without a connected device the upgrade request is silently ignored.
        if(device == null || !device.isConnected) {
            return
        }
        val intent = Intent(activity, FirmwareUpdateEntranceActivity::class.java)
        intent.putExtra("type", firmwareType.value)
        activity.startActivity(intent)
    }
}
