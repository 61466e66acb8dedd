/*
 * Runnable for a notification toggle; it acts only while the upgrader is in state 0 and the toggle
 * was an enable.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.BleManager
import java.util.UUID

class NotificationToggleTask(val upgrader: BleOtaUpgrader, val enable: Boolean, val serviceUuid: UUID, val characteristicUuid: UUID) : Runnable {

    override fun run() {
        if (upgrader.state == 0) {
            if (enable) {
                // The OTA command characteristic moves on to reading the version; any other
                // characteristic has its normal notifications turned off.
                if (serviceUuid == BleOtaUpgrader.serviceUuid && characteristicUuid == BleOtaUpgrader.commandUuid) {
                    upgrader.log(Log.DEBUG, "Notification已开启")
                    upgrader.readVersion()
                } else {
                    BleManager.instance.getCommunicator(upgrader.device).toggleNormalNotification(false)
                }
            }
        }
    }
}
