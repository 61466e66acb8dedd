/*
 * Begins an upgrade on the worker thread. It first checks that the firmware file exists and that
 * the upgrader has not been released. Only in state 0 or 3 does it reset and prepare the upgrader
 * and look up the connection. With connctionState 5 it enables notifications on the command
 * characteristic, and otherwise it connects first. Any exception fails the upgrade as invalid
 * firmware.
 */
package app.upgrade

import com.telnevia.ble.BleManager
import com.telnevia.ble.upgrade.Upgrader
import com.snail.easyble.core.Ble
import java.io.File

class StartUpgradeTask(val upgrader: BleOtaUpgrader) : Runnable {

    override fun run() {
        try {
            upgrader.firmwareFile = File(upgrader.firmware.path)
            if (!upgrader.firmwareFile!!.exists()) {
                upgrader.failUpgrade(Upgrader.FAIL_TYPE_FIRMWARE_INVALID, "固件文件不存在")
                return
            }
            
            if (upgrader.isReleased()) {
                upgrader.failUpgrade(Upgrader.FAIL_TYPE_UPGRADER_HAS_BEEN_RELEASED, "upgrader已释放，请重新实例化")
                return
            }

            // In any other state the task returns without doing anything.
            if (0 == upgrader.state || 3 == upgrader.state) {
                upgrader.resetState()
                upgrader.prepare()
                upgrader.connection = Ble.instance.getConnection(upgrader.device)
                
                if (null != upgrader.connection && upgrader.connection!!.connctionState == 5) {
                    upgrader.connection?.enableNotification(
                        BleOtaUpgrader.TOGGLE_NOTIFICATION_TAG,
                        BleOtaUpgrader.serviceUuid,
                        BleOtaUpgrader.commandUuid
                    )
                    return
                } else {
                    BleManager.instance.connect(upgrader.device, upgrader.connectCallback())
                }
            }
        } catch (e: Exception) {
            upgrader.failUpgrade(Upgrader.FAIL_TYPE_FIRMWARE_INVALID, e.message ?: "无效的固件")
        }
    }
}
