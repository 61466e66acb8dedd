/*
 * Reports upgrade progress in blocks to the progress callback, if one is set.
 */
package app.upgrade

import com.telnevia.ble.callback.ProgressUpgradeCallback

internal class UpgradeProgressTask(private val upgrader: FirmwareUpgrader) : Runnable {

    override fun run() {
        if (upgrader.callback != null) {
            // Blocks per page are 1024 / block size. With block size 16 that is 64. If mcuPages
            // sizes are [3,2], mcuIndex is 1, pageIndex is 1 and blockIndex is 5, then current is
            // 64+5+192 = 261 and total is 320.
            var current = (upgrader.pageIndex * (1024 / upgrader.getBlockSize())
                    + upgrader.blockIndex)
            var total = 0
            for (i in upgrader.mcuPages.indices) {
                val len = upgrader.mcuPages[i].size * (1024 / upgrader.getBlockSize())
                if (i < upgrader.mcuIndex) {
                    current += len
                }
                total += len
            }
            (upgrader.callback!! as ProgressUpgradeCallback).onProgress(
                if (2 == upgrader.state) total else current,
                total
            )
        }
    }
}
