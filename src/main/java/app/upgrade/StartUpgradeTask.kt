package app.upgrade

import com.telnevia.ble.BleManager
import com.snail.easyble.core.Ble
import java.io.File

class StartUpgradeTask(val upgrader: BleOtaUpgrader) : Runnable {

    override fun run() {
        try {
            upgrader.firmwareFile = File(upgrader.firmware.path)
            // The file is checked before the released flag, so a missing file reports code 4
            // first.
            if (!upgrader.firmwareFile!!.exists()) {
                upgrader.failUpgrade(4, "固件文件不存在")
                return
            }
            
            if (upgrader.isReleased()) {
                upgrader.failUpgrade(1, "upgrader已释放，请重新实例化")
                return
            }

            // An upgrade starts only from state 0 or 3; any other state leaves this call without
            // effect.
            if (0 == upgrader.state || 3 == upgrader.state) {
                upgrader.resetState()
                upgrader.prepare()
                upgrader.connection = Ble.instance.getConnection(upgrader.device)
                
                // Already connected (state 5): enable command notifications and continue from the
                // notification callback.
                if (null != upgrader.connection && upgrader.connection!!.connctionState == 5) {
                    upgrader.connection?.enableNotification(
                        BleOtaUpgrader.TOGGLE_NOTIFICATION_TAG,
                        BleOtaUpgrader.serviceUuid,
                        BleOtaUpgrader.commandUuid
                    )
                    return
                } else {
                    // Otherwise connect first, passing the request built by sendSetRequest.
                    BleManager.instance.connect(upgrader.device, upgrader.connectCallback())
                }
            }
        } catch (e: Exception) {
            upgrader.failUpgrade(4, e.message ?: "无效的固件")
        }
    }
}
