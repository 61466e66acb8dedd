/*
 * Processes write acknowledgements on the worker thread and drives the block loop. Writes outside
 * states 5, 6 and 16 are ignored. Each acknowledged block write on dataUuid clears the timeout
 * counter and the pending timeout, then sends the next block. Once offset reaches firmwareSize, it
 * instead sets state 16 and sends CMD_CRC_CHECK with the running checksum.
 */
package app.upgrade

import android.util.Log
import java.util.UUID

class WriteResultTask(
    val upgrader: BleOtaUpgrader,
    val serviceUuid: UUID,
    val characteristicUuid: UUID,
    val tag: String
) : Runnable {
    override fun run() {
        if (serviceUuid == BleOtaUpgrader.serviceUuid &&
            characteristicUuid == BleOtaUpgrader.dataUuid &&
            (upgrader.state == 5 || 
             upgrader.state == 6 ||
             upgrader.state == 16)) {
            
            when (tag) {
                BleOtaUpgrader.WRITE_BLOCK_TAG -> {
                    upgrader.stage = 0
                    upgrader.workerHandler?.removeCallbacks(upgrader.timeoutRunnable)
                    // With firmwareSize 45, the third acknowledged block brings offset to 45, so
                    // the CRC is sent instead of another block.
                    if (upgrader.firmwareSize <= upgrader.offset) {
                        upgrader.log(Log.DEBUG, "发送CRC校验：${upgrader.crcCalculator!!.getValue()}")
                        upgrader.state = 16
                        upgrader.sendCommand(BleOtaUpgrader.CMD_CRC_CHECK, upgrader.crcCalculator!!.getValue())
                    } else {
                        upgrader.sendNextBlock()
                    }
                }
                BleOtaUpgrader.WRITE_CMD_TAG -> {
                    // Only clears the timeout counter; nothing further is sent.
                    upgrader.stage = 0
                }
            }
        }
    }
}
