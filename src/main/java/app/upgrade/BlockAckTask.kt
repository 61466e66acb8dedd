/*
 * Handles a block reply on the worker. It acts only when the action matches the current block tag
 * and state is 6, then cancels the pending resend and advances state after 200 ms.
 */
package app.upgrade

import android.util.Log

internal class BlockAckTask(@JvmField val upgrader: FirmwareUpgrader2, private val action: String) : Runnable {
    override fun run() {
        if (upgrader.buildBlockTag() != action || 6 != upgrader.state) {
            return
        }
        upgrader.workerHandler?.removeCallbacks(upgrader.resendTask)
        upgrader.log(Log.ERROR, "第" + upgrader.currentBlock + "块发送成功")
        upgrader.workerHandler?.postDelayed(StateAdvanceTask(this), 200)
    }
}
