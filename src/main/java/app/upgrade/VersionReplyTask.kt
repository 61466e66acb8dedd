/*
 * Handles a characteristic read on the worker thread. Only a verUuid read during
 * STATE_READING_VERSION moves the flow on: it logs the version text, sets state 5, takes
 * firmwareSize from the file length and schedules FileSizeSendTask 200 ms later.
 */
package app.upgrade

import android.util.Log
import java.util.UUID

class VersionReplyTask(
    @JvmField val upgrader: BleOtaUpgrader,
    val serviceUuid: UUID,
    val characteristicUuid: UUID,
    val value: ByteArray
) : Runnable {
    override fun run() {
        if (serviceUuid == BleOtaUpgrader.serviceUuid &&
            characteristicUuid == BleOtaUpgrader.verUuid &&
            upgrader.state == BleOtaUpgrader.STATE_READING_VERSION) {
            upgrader.log(Log.DEBUG, "版本号：${String(value)}")
            upgrader.state = 5
            upgrader.firmwareSize = upgrader.firmwareFile!!.length().toInt()
            
            upgrader.workerHandler?.postDelayed(
                FileSizeSendTask(this), 
                200L
            )
        }
    }
}
