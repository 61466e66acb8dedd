/*
 * Handles a successful block send in state 6. It cancels the send timeout, counts the block and
 * reports progress. It then either sends the next block of the page or verifies the page once
 * every block has gone.
 */
package app.upgrade

import android.util.Log
import com.snail.easyble.core.Ble

internal class BlockSentSuccessTask(
    private val upgrader: FirmwareUpgrader,
    private val action: String,
    private val block: ByteArray
) : Runnable {

    override fun run() {
        if ("SEND_BLOCK" != action || 6 != upgrader.state) {
            return
        }
        upgrader.workerHandler?.removeCallbacks(upgrader.blockSendTimeout)
        if (upgrader.printLog) {
            Ble.getInstance().logger.handleLog(
                Log.DEBUG,
                "第" + upgrader.mcuIndex + "个固件第" + upgrader.pageIndex + "页第" + (
                    block[2].toInt() and 0xff
                ) + "块发送成功", 0, "FeiyuBleLib"
            )
        }
        upgrader.blockIndex = upgrader.blockIndex + 1
        upgrader.notifyProgress()
        // blockIndex counts blocks already acknowledged, so 64 blocks finish when index 63 is
        // acknowledged and blockIndex becomes 64.
        if (upgrader.blockIndex >= upgrader.pageBlocks.size) {
            upgrader.verifyPage()
        } else {
            upgrader.sendNextBlock()
        }
    }

}
