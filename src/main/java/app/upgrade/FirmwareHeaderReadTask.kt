/*
 * Validates the firmware file and routes it to a loader by its type byte. It checks that the file
 * exists and has a minimum length, then reads a two-byte tag and lets checkFirmwareHeader accept
 * it. Type 241 goes to the paged reader and type 254 to the whole-file reader. The resulting hash
 * is passed to splitIntoBlocks. Any exception fails the upgrade with its message or a default
 * text.
 */
package app.upgrade

import com.telnevia.ble.upgrade.Upgrader
import java.io.File
import java.io.RandomAccessFile

internal class FirmwareHeaderReadTask(private val upgrader: FirmwareUpgrader2) : Runnable {
    override fun run() {
        try {
            upgrader.resetState()
            val file = File(upgrader.firmware.path)
            if (!file.exists()) {
                upgrader.failUpgrade(Upgrader.FAIL_TYPE_FIRMWARE_INVALID, "固件文件不存在")
                return
            }
            // The extra 2 bytes are the tag read below, so a block size of 16 needs a file of at
            // least 18 bytes.
            if (file.length() < upgrader.getBlockSize() + 2) {
                upgrader.failUpgrade(Upgrader.FAIL_TYPE_FIRMWARE_INVALID, "固件==null或长度<块大小+固件标识")
                return
            }
            val random = RandomAccessFile(file, "r")
            val tag = ByteArray(2)
            random.read(tag)
            // Byte 1 holds the type and byte 0 the second header value, both read unsigned.
            val type = tag[1].toInt() and 0xff
            if (!upgrader.checkFirmwareHeader(type, tag[0].toInt() and 0xff)) {
                return
            }
            val hash = when (type) {
                // A null result from the paged loader ends the task without splitting blocks.
                241 -> upgrader.readPagedFirmware(random) ?: return
                254 -> upgrader.readFirmwareFile(random)
                else -> return
            }
            upgrader.splitIntoBlocks(hash)
        } catch (e: Exception) {
            upgrader.failUpgrade(
                Upgrader.FAIL_TYPE_FIRMWARE_INVALID,
                if (e.message == null) "无效的固件" else e.message!!
            )
        }

    }
}
