// Host stand-in for the gimbal device, part of SimulatedGimbal: its firmware upgrade flows.
// - OTA on the gimbal's OTA service: size (01), start (02), 20-byte blocks on the data characteristic,
//   CRC-32 check (03); each command is answered with a status byte on the command characteristic.
// - Page upgrade over 55 AA frames (CRC CCITT-FALSE): reboot (01 02), size (00 22 / 01 12),
//   blocks B5 5B idx data16 sum8, page check 01 03 crc [page] (01 14 / 01 04 resend), chip switch
//   (00 0A / 00 07, answered 00 08), the SHA-256 tree of the pages in three 04 01 frames.
// - Block upgrade over protocol 2: start 0x10, blocks 0x11 [idx LE + data] each acknowledged,
//   finish 0x13 after the device asked for the SHA-256 tree (0x4E), then the broadcast 0x3A.
// - Wi-Fi upgrade over protocol 2: support query 65, Wi-Fi password (13, then a connected push 4),
//   start 16, download link 66: the device fetches the firmware from the URL and reports progress
//   (67) and the end (58); over protocol 0/1: link 10 01, password 04 05 (Wi-Fi state 04 02),
//   start 10 02, progress 11 03 and result 11 02 (error 11 01).
package host.gimbal

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.io.ByteArrayOutputStream
import java.net.URL
import java.security.MessageDigest
import java.util.TreeMap
import java.util.UUID
import java.util.zip.CRC32

class UpgradeFlows(private val gimbal: SimulatedGimbal) : SimulatedGimbal.FrameHandler {
    /** A block of the block upgrade that the device never takes: it acknowledges the one before. */
    var refuseBlock = -1
    /** Images the device took in and verified: one per OTA or block upgrade, one per chip of a page upgrade. */
    val installed = ArrayList<ByteArray>()
    /** Whether the page upgrade ends with the SHA-256 check. */
    var pageSha = true

    private val command = BluetoothGattCharacteristic(OTA_COMMAND,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private var otaSize = 0
    private val ota = ByteArrayOutputStream()

    private var chipPages = IntArray(0)
    private var chip = 0
    private val page = ByteArray(1024)
    private val chips = ArrayList<ArrayList<ByteArray>>()
    private var sha = ByteArray(0)

    private val blocks = TreeMap<Int, ByteArray>()
    private var blockType = 0

    private var url = ""
    private var downloading = false

    init {
        command.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        // the OTA service of the gimbal (with its ability characteristic) takes the command and data characteristics
        gimbal.otaService.addCharacteristic(command)
        gimbal.otaService.addCharacteristic(BluetoothGattCharacteristic(OTA_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        gimbal.addFrameHandler(this)
    }

    override fun onWrite(gimbal: SimulatedGimbal, characteristic: UUID, value: ByteArray): Boolean = when {
        characteristic == OTA_COMMAND -> { otaCommand(value); true }
        characteristic == OTA_DATA -> { ota.write(value); true }
        value.size == 20 && value[0] == 0xB5.toByte() && value[1] == 0x5B.toByte() -> { pageBlock(value); true }
        value.size >= 7 && value[0] == 0x55.toByte() && value[1] == 0xAA.toByte() -> pageFrame(value)
        value.size >= 11 && value[0] == 0xA5.toByte() && value[1] == 0x5A.toByte() && gimbal.protocolType == 2 -> packet(value)
        value.size >= 7 && value[0] == 0xA5.toByte() && value[1] == 0x5A.toByte() && gimbal.protocolType != 2 -> frame01(value)
        else -> false
    }

    private fun otaCommand(value: ByteArray) {
        val status = when (value[0].toInt()) {
            1 -> { otaSize = le32(value, 1); 0 }
            2 -> { ota.reset(); 0 }
            3 -> {
                val crc = CRC32().apply { update(ota.toByteArray()) }.value.toInt()
                if (ota.size() == otaSize && crc == le32(value, 1)) { installed.add(ota.toByteArray()); 0 } else 1
            }
            else -> 1
        }
        if (gimbal.answering) gimbal.notify(byteArrayOf(status.toByte()), command)
    }

    /** B5 5B idx data16 sum8: the block goes into the page being written unless its sum is wrong. */
    private fun pageBlock(block: ByteArray) {
        var sum = 0
        for (i in 0 until 19) sum += block[i]
        if (sum.toByte() != block[19]) return
        System.arraycopy(block, 3, page, (block[2].toInt() and 0xFF) * 16, 16)
    }

    private fun pageFrame(frame: ByteArray): Boolean {
        // 00 22 is a fixed 18-byte frame; the others carry len payload
        val sizeFrame = frame[2].toInt() == 0 && frame[3].toInt() == 0x22
        val len = if (sizeFrame) 11 else frame[4].toInt() and 0xFF
        if (frame.size != 7 + len) return false
        if (le16(frame, frame.size - 2) != SimulatedGimbal.crc16(frame.copyOfRange(2, frame.size - 2), 0xFFFF)) return true
        val payload = frame.copyOfRange(5, 5 + len)
        when (((frame[2].toInt() and 0xFF) shl 8) or (frame[3].toInt() and 0xFF)) {
            // rebooted into the loader, which switches chips with a target
            0x0102 -> answer55(0x00, 0xAA)
            0x0022 -> { startPages(IntArray(3) { le16(frame, 10 + 2 * it) }); answer55(0x01, 0x05) }
            0x0112 -> { startPages(intArrayOf(payload[0].toInt() and 0xFF)); answer55(0x01, 0x05) }
            0x0103 -> {
                val written = chips[chip]
                val p = if (payload.size > 2) payload[2].toInt() and 0xFF else written.size
                if (le16(payload, 0) != SimulatedGimbal.crc16(page, 0xFFFF) || p > written.size) {
                    answer55(0x01, 0x04)
                } else {
                    if (p == written.size) written.add(page.clone()) else written[p] = page.clone()
                    answer55(0x01, 0x14, p, if (pageSha) 1 else 0)
                    if (written.size == chipPages[chip] && chip == chipPages.size - 1) {
                        chips.forEach { installed.add(join(it)) }
                        if (!pageSha) answer55(0x01, 0x08)
                    }
                }
            }
            0x000A, 0x0007 -> {
                chip = when (payload[0].toInt()) { 0x42 -> 1; 0x43 -> 2; else -> 0 }
                // 00 08 carries an extension byte after len and only the low CRC byte
                val head = byteArrayOf(0x55, 0xAA.toByte(), 0x00, 0x08, 1, 0, payload[0])
                gimbal.answer(head + SimulatedGimbal.crc16(head.copyOfRange(2, head.size), 0xFFFF).toByte())
            }
            0x0401 -> {
                if (payload[0].toInt() == 0) sha = ByteArray(0)
                sha += payload.copyOfRange(1, payload.size)
                if (payload[0].toInt() == 2) answer55(0x04, 0x02, if (sha.contentEquals(tree(chips.flatten()))) 1 else 0)
            }
            else -> return false
        }
        return true
    }

    private fun startPages(counts: IntArray) {
        chipPages = counts
        chip = 0
        chips.clear()
        counts.forEach { _ -> chips.add(ArrayList()) }
    }

    private fun answer55(board: Int, command: Int, vararg payload: Int) {
        val head = byteArrayOf(0x55, 0xAA.toByte(), board.toByte(), command.toByte(), payload.size.toByte()) +
            ByteArray(payload.size) { payload[it].toByte() }
        gimbal.answer(head + SimulatedGimbal.le(SimulatedGimbal.crc16(head.copyOfRange(2, head.size), 0xFFFF)))
    }

    private fun packet(frame: ByteArray): Boolean {
        val len = le16(frame, 7)
        if (frame.size != 11 + len || le16(frame, frame.size - 2) != SimulatedGimbal.crc16(frame.copyOfRange(2, frame.size - 2), 0)) return false
        val board = frame[3].toInt() and 0xFF
        val cmd = le16(frame, 4)
        val payload = frame.copyOfRange(9, 9 + len)
        fun reply(type: Int, set: Int, vararg data: Byte) = gimbal.answer(Protocol2.packet(board, APP, type, set, data))
        when (cmd) {
            SET or 0x10 -> { blockType = payload[0].toInt(); blocks.clear(); reply(3, 0x10, 0) }
            SET or 0x11 -> {
                val index = le16(payload, 0)
                if (index != refuseBlock) blocks[index] = payload.copyOfRange(2, payload.size)
                val taken = if (index == refuseBlock) index - 1 else index
                reply(3, 0x11, taken.toByte(), (taken shr 8).toByte())
            }
            // before its answer the device asks for the SHA-256 tree of the image
            SET or 0x13 -> reply(2, 0x4E)
            (4 shl 13) or 0x4E -> {
                val image = join(blocks.values)
                // a paged file keeps its header: tag, CRC, count and page counts
                val header = if (image.size > 4 && image[1] == 0xF1.toByte()) 5 + 2 * image[4] else 0
                if (payload.contentEquals(tree(pagesOf(image.copyOfRange(header, image.size))))) {
                    installed.add(image)
                    reply(3, 0x13, 0)
                    // gimbal (1) and USB hub (9) firmware end with the completion broadcast
                    if (blockType == 1 || blockType == 9) gimbal.answer(Protocol2.packet(board, 0xFF, 0, 0x3A, ByteArray(0)))
                } else {
                    reply(0, 0x4F, 1, 2)
                }
            }
            GET or 65 -> reply(4, 65, 0)
            SET or 13 -> { reply(3, 13, 0, 0); reply(0, 4, 1) }
            SET or 16 -> reply(3, 16, 0)
            SET or 66 -> {
                reply(3, 66, 0)
                // progress of its one package (package 1 of 1), then the end
                if (download(String(payload, Charsets.UTF_8))) {
                    reply(0, 67, 1, 1, 0, 50, 0)
                    reply(0, 67, 1, 1, 0, 100, 0)
                    reply(0, 58)
                } else {
                    reply(0, 67, 0, 1, 1, 1, 0)
                }
            }
            else -> return false
        }
        return true
    }

    /** The Wi-Fi upgrade of protocol 0/1: link (10 01), Wi-Fi password (04 05), start (10 02). */
    private fun frame01(frame: ByteArray): Boolean {
        val len = frame[4].toInt() and 0xFF
        if (frame.size != 7 + len || le16(frame, frame.size - 2) != SimulatedGimbal.crc16(frame.copyOfRange(2, frame.size - 2), 0)) return false
        val payload = frame.copyOfRange(5, 5 + len)
        when (((frame[2].toInt() and 0xFF) shl 8) or (frame[3].toInt() and 0xFF)) {
            0x1001 -> {
                url = String(payload, 1, payload.size - 1, Charsets.UTF_8)
                downloading = false
                gimbal.answer(Protocol01.frame(0x10, 0x01, byteArrayOf(1)))
            }
            // the board joins the network and reports Wi-Fi state 1
            0x0405 -> gimbal.answer(Protocol01.frame(0x04, 0x02, byteArrayOf(1)))
            // the start comes several times; the board downloads once, reporting percent and result
            0x1002 -> if (!downloading) {
                downloading = true
                if (download(url)) {
                    gimbal.answer(Protocol01.frame(0x11, 0x03, byteArrayOf(50)))
                    gimbal.answer(Protocol01.frame(0x11, 0x03, byteArrayOf(100)))
                    gimbal.answer(Protocol01.frame(0x11, 0x02, byteArrayOf(1)))
                } else {
                    gimbal.answer(Protocol01.frame(0x11, 0x01, byteArrayOf(1)))
                }
            }
            else -> return false
        }
        return true
    }

    /** Fetches the firmware from [url] and keeps it; false when there is none. */
    private fun download(url: String): Boolean {
        val firmware = try { URL(url).readBytes() } catch (e: Exception) { ByteArray(0) }
        if (firmware.isNotEmpty()) installed.add(firmware)
        return firmware.isNotEmpty()
    }

    companion object {
        val OTA_COMMAND: UUID = UUID.fromString("e3dd50bf-f7a7-4e99-838e-570a086c666b")
        val OTA_DATA: UUID = UUID.fromString("92e86c7a-d961-4091-b74f-2409e72efe36")
        private const val APP = 3
        private const val SET = 1 shl 13
        private const val GET = 2 shl 13

        fun le16(data: ByteArray, at: Int) = (data[at].toInt() and 0xFF) or ((data[at + 1].toInt() and 0xFF) shl 8)

        fun le32(data: ByteArray, at: Int) = le16(data, at) or (le16(data, at + 2) shl 16)

        fun join(parts: Collection<ByteArray>): ByteArray {
            val out = ByteArrayOutputStream()
            parts.forEach { out.write(it) }
            return out.toByteArray()
        }

        fun pagesOf(data: ByteArray) = (data.indices step 1024).map { data.copyOfRange(it, minOf(it + 1024, data.size)) }

        /** SHA-256 of each page, of each ten page hashes, and of those hashes together. */
        fun tree(pages: List<ByteArray>): ByteArray {
            val leaves = pages.map { sha256(it) }
            return sha256(join(leaves.chunked(10).map { sha256(join(it)) }))
        }

        private fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)
    }
}
