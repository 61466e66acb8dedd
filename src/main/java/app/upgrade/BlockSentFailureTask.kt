/*
 * Handles a failed block send in state 6. It cancels the send timeout, optionally logs the
 * failure, then posts sendNextBlock after 200 ms, so the retry goes through the normal send path.
 */
package app.upgrade

import android.util.Log
import com.snail.easyble.core.Ble

internal class BlockSentFailureTask(
    private val upgrader: FirmwareUpgrader,
    private val action: String,
    private val block: ByteArray?
) : Runnable {

    override fun run() {
        if ("SEND_BLOCK" != action || 6 != upgrader.state) {
            return
        }
        upgrader.workerHandler?.removeCallbacks(upgrader.blockSendTimeout)
        if (upgrader.printLog) {
            // The block number in the log is byte 2 of the block, read unsigned so values stay
            // within 0..255.
            Ble.getInstance().logger.handleLog(
                Log.DEBUG,
                "第" + upgrader.mcuIndex + "个固件第" + upgrader.pageIndex + "页第" + (
                    block!![2].toInt() and 0xff
                ) + "块发送失败", 0, "FeiyuBleLib"
            )
        }
        // 加点延时才重试
        upgrader.workerHandler?.postDelayed({ upgrader.sendNextBlock() }, 200)
    }

}
