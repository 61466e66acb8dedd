/*
 * Reassembles frames that begin with 0xA5 0x5A from BLE notification chunks into Packet objects,
 * one byte at a time. parse puts each byte into the first header field that is still null, fills
 * the payload up to the announced length, and after the second checksum byte calls
 * verifyAndDeliver. verifyAndDeliver rebuilds the raw frame, checks it with
 * ProtocolUtils.crc16Xmodem and reports through notifySuccess or notifyError. The nullable fields
 * are parser state that lasts across calls, so one frame may span several parse calls until reset
 * clears it.
 */
package app.ble.control

import android.util.Log
import app.ble.core.ProtocolUtils
import com.telnevia.ble.BleManager
import com.snail.easyble.core.Ble
import com.snail.easyble.util.BleUtils

class CmdFrameParser : ResultParser<Packet>() {
    var header1: Byte? = null
    var header2: Byte? = null
    var deviceType: Byte? = null
    var commandCode: Byte? = null
    var subCommand: Byte? = null
    var flags: Byte? = null
    var sequence: Byte? = null
    var lengthLow: Byte? = null
    var lengthHigh: Byte? = null
    var checksumHigh: Byte? = null
    var checksumLow: Byte? = null

    //组装字段
    var payloadLength = 0
    var payload: ByteArray = byteArrayOf()

    override fun parse(bytes: ByteArray) {
        // When isParseByBytes is off, every chunk restarts the state, so each chunk must hold a
        // whole frame. When it is on, state carries over unless the chunk itself begins with 0xA5
        // 0x5A.
        if (!BleManager.instance.configuration.isParseByBytes || (bytes.size >= 2 && bytes[0] == 0xA5.toByte() && bytes[1] == 0x5A.toByte())) {
            reset()
        }

        for (item in bytes) {
            if (header1 == null) {
                if (item == 0xA5.toByte()) {
                    header1 = item
                }
            } else if (header2 == null) {
                // Any byte other than 0x5A after 0xA5 drops the partial header, and the search for
                // 0xA5 starts again with the next byte.
                if (header1 == 0xA5.toByte() && item == 0x5A.toByte()) {
                    header2 = item
                } else {
                    header1 = null
                }
            } else if (deviceType == null) {
                deviceType = item
            } else if (commandCode == null) {
                commandCode = item
            } else if (subCommand == null) {
                subCommand = item
            } else if (flags == null) {
                flags = item
            } else if (sequence == null) {
                sequence = item
            } else if (lengthLow == null) {
                lengthLow = item
            } else if (lengthHigh == null) {
                lengthHigh = item
                // Short.toInt sign-extends, so the mask keeps the length in 0..65535. Without it,
                // a value above 32767 would be negative and no payload byte would be collected.
                payloadLength = ProtocolUtils.bytesToShort(false, lengthLow!!, lengthHigh!!).toInt() and 0xFFFF
            } else if (payload.size < payloadLength) { //接收包体
                // Once payload.size reaches payloadLength, the next two bytes go to the checksum
                // fields. With a length of zero they follow lengthHigh directly.
                var isArray = payload.copyOf(payload.size + 1)
                payload = isArray
                payload[payload.size - 1] = item
            } else if (checksumHigh == null) {
                checksumHigh = item
            } else if (checksumLow == null) {
                checksumLow = item
                verifyAndDeliver() //尾
            }
        }
    }

    private fun verifyAndDeliver() {
        val frame = Packet()
        frame.header1 = header1!!
        frame.header2 = header2!!
        frame.deviceType = deviceType!!
        frame.commandCode = commandCode!!
        //flags拆解：最高3位为sourceId，低5位并入subCommand
        frame.sourceId = (flags!!.toInt() and 0xE0) shr 5 // 最高3位
        frame.subCommand = ProtocolUtils.bytesToShort(false, subCommand!!, (flags!!.toInt() and 0x1F).toByte()).toInt()
        frame.sequence = sequence!!
        frame.payloadLength = payloadLength
        frame.payload = payload
        frame.checksum = ProtocolUtils.bytesToInt(false, checksumHigh!!, checksumLow!!) and 0xFFFF
        frame.broadcast = (commandCode!!.toInt() and 0xFF) == 0xFF

        //计算检验和
        frame.frame = ByteArray(frame.payloadLength + 11)
        val data = byteArrayOf(header1!!, header2!!, deviceType!!, commandCode!!,
            subCommand!!, flags!!, sequence!!, lengthLow!!, lengthHigh!!)
        System.arraycopy(data, 0, frame.frame, 0, 9)
        System.arraycopy(payload, 0, frame.frame, 9, payloadLength)
        frame.frame[frame.frame.size - 2] = checksumHigh!!
        frame.frame[frame.frame.size - 1] = checksumLow!!
        // The CRC skips the two header bytes and the two checksum bytes, so for a 14-byte frame it
        // covers indices 2 through 11.
        val crc = ProtocolUtils.crc16Xmodem(frame.frame.copyOfRange(2, frame.frame.size - 2))
        val full = BleUtils.bytesToHexString(frame.frame)
        Ble.instance.logger.handleLog(Log.VERBOSE, "处理完：$full", 0, "GimbalLink")

        if (crc == frame.checksum) {
            notifySuccess(frame)
        } else {
            notifyError("校验失败: $full")
        }

        // Reset runs on both outcomes, so the next byte starts a new header search.
        reset()
    }

    private fun reset() {
        header1 = null
        header2 = null
        deviceType = null
        commandCode = null
        subCommand = null
        sequence = null
        flags = null
        lengthHigh = null
        lengthLow = null
        payload = byteArrayOf()
        checksumHigh = null
        checksumLow = null
    }
}
