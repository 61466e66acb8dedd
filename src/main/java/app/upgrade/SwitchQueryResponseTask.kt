/*
 * Handles the reply to the switch-board query. It acts only in state 14 and for reply id 80. On
 * success hasTarget comes from UpgradeWays with version 4. On failure hasTarget is left unchanged
 * and a warning is logged. In both cases the reboot is sent next.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.entity.UpgradeWays

internal class SwitchQueryResponseTask(
    private val upgrader: FirmwareUpgrader,
    private val response: ResponseEvent
) : Runnable {

    override fun run() {
        if (upgrader.state != 14 || 80 != response.reqRespId) {
            return
        }
        val log: String
        val level: Int
        if (response.result) {
            upgrader.hasTarget =
                    (response.data as UpgradeWays).isSupportSendingAndUpgradingSwitchMcuWithTarget(4)
            level = Log.DEBUG
            log =
                "查询到切板是否需要带目标及重发：" + if (upgrader.hasTarget) "需要" else "不需要"
        } else {
            level = Log.WARN
            log = "查询切板是否需要带目标及重发失败，当作不需要"
        }
        upgrader.log(level, log)
        upgrader.sendReboot()
    }
}
