/*
 * Handles a block-sent reply. It acts only for the current block tag in state 6, swaps the resend
 * task for the block timeout and reports progress.
 */
package app.upgrade

import android.util.Log

internal class BlockSentAckTask(private val upgrader: FirmwareUpgrader2, private val action: String) : Runnable {
    override fun run() {
        if (upgrader.buildBlockTag() != action || 6 != upgrader.state) {
            return
        }
        upgrader.workerHandler?.removeCallbacks(upgrader.resendTask)
        upgrader.log(Log.DEBUG, "第" + upgrader.currentBlock + "块发送成功")
        // Cancelling the resend and arming blockTimeoutTask means the next reply must arrive
        // within requestTimeoutMillis.
        upgrader.workerHandler?.postDelayed(
            upgrader.blockTimeoutTask,
            upgrader.requestTimeoutMillis.toLong()
        )
        upgrader.notifyProgress()
    }
}
