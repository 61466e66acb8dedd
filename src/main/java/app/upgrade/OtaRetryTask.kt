/*
 * Reacts to a failed OTA step named by action. A failed ability read fails the upgrade as
 * unsupported, while command writes, notification enabling and block writes are retried.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.upgrade.Upgrader

class OtaRetryTask(val upgrader: BleOtaUpgrader, val action: String, val data: ByteArray?) : Runnable {
    override fun run() {
        when (action) {
            "BleOtaHwVm2_READ_BT_ABILITY" -> upgrader.failUpgrade(Upgrader.FAIL_TYPE_UNSUPPORT_UPGRADE, "不支持升级")
            "BleOtaHwVm2_WRITE_CMD" -> if (upgrader.advanceStage()) {
                upgrader.log(Log.WARN, "指令发送失败，重发")
                upgrader.writeCommand(data!!)
            }
            "BleOtaHwVm2_TOGGLE_NOTIFICATION" -> if (upgrader.advanceStage()) {
                upgrader.log(Log.WARN, "notify开启失败，重试")
                upgrader.connection?.enableNotification("BleOtaHwVm2_TOGGLE_NOTIFICATION", BleOtaUpgrader.serviceUuid, BleOtaUpgrader.commandUuid)
            }
            "BleOtaHwVm2_WRITE_BLOCK" -> if (upgrader.advanceStage()) {
                upgrader.log(Log.WARN, "固件块发送失败，重发")
                upgrader.writeBlock(data!!)
            }
        }
    }
}
