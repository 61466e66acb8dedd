/*
 * Reassembles raw frames beginning with 0xA5 0x5A or 0x55 0xAA from BLE notification chunks and
 * delivers each CRC-checked frame as a rebuilt byte array. parse stores the header, device type,
 * command and a one-byte length in nullable fields, gathers the payload, then after the checksum
 * calls verifyAndDeliver, which builds the frame with buildFrame. For 0x55 0xAA frames with device
 * type 0x00 and command 0x03 or 0x08, an extra byte follows the length and only one checksum byte
 * is read. State lasts across calls until reset.
 */
package app.ble.control

import android.util.Log
import app.ble.core.ProtocolUtils
import com.telnevia.ble.BleManager
import com.snail.easyble.core.Ble
import com.snail.easyble.util.BleUtils

class RawFrameParser : ResultParser<ByteArray>() {
    var header1: Byte? = null
    var header2: Byte? = null
    var deviceType: Byte? = null
    var commandCode: Byte? = null
    var payloadLength: Int? = null
    var extendedFlag: Byte? = null
    var checksumHigh: Byte? = null
    var checksumLow: Byte? = null

    //组装字段
    var payload: ByteArray = byteArrayOf()

    override fun parse(bytes: ByteArray) {
        // This follows the same rule as CmdFrameParser: without byte-wise parsing every chunk
        // restarts the state, otherwise only a chunk that begins with either header does.
        if (!BleManager.instance.configuration.isParseByBytes ||
            (bytes.size >= 2 && (bytes[0] == 0xA5.toByte() && bytes[1] == 0x5A.toByte() ||
                    bytes[0] == 0x55.toByte() && bytes[1] == 0xAA.toByte()))) {
                    reset()
        }

        for (item in bytes) {
            if (header1 == null) {
                if (item == 0xA5.toByte() || item == 0x55.toByte()) {
                    header1 = item
                }
            } else if (header2 == null) {
                if (header1 == 0xA5.toByte() && item == 0x5A.toByte()) {
                    header2 = item
                }else if (header1 == 0x55.toByte() && item == 0xAA.toByte()){
                    header2 = item
                } else {
                    header1 = null
                }
            } else if (deviceType == null) {
                deviceType = item
            } else if (commandCode == null) {
                commandCode = item
            } else if (payloadLength == null) { // 带扩展字段的帧：长度字节先暂存于extendedFlag，随后的扩展字段被跳过
                var lengthByte = item
                if (deviceType == 0x00.toByte() && (commandCode == 0x03.toByte() || commandCode == 0x08.toByte())) {
                    if (header1 == 0x55.toByte() && header2 == 0xAA.toByte()) {
                        if (extendedFlag == null) {
                            extendedFlag = item
                            continue
                        }
                        // The second byte in this slot is discarded, because the length comes from
                        // the first one. buildFrame writes 0 where the discarded byte was.
                        lengthByte = extendedFlag!!
                    }
                }
                // The mask keeps the length in 0..255, so for example the byte 0x80 gives 128
                // rather than -128.
                payloadLength = lengthByte.toInt() and 0xFF
            } else if (payload.size < payloadLength!!) { //接收包体
                var isArray = payload.copyOf(payload.size + 1)
                payload = isArray
                payload[payload.size - 1] = item
            } else if (checksumHigh == null) {
                checksumHigh = item
                if (deviceType == 0x00.toByte() && (commandCode == 0x03.toByte() || commandCode == 0x08.toByte())) {
                    if (header1 == 0x55.toByte() && header2 == 0xAA.toByte()) {
                        // 此类帧只带一个校验字节，第二个由本地计算补齐
                        checksumLow = 0
                        val frame = buildFrame()
                        val crc = ProtocolUtils.crc16Ccitt(frame.copyOfRange(2, frame.size - 2))
                        // checksumLow takes element [1] of the two bytes that longToBytes makes
                        // from the computed CRC. verifyAndDeliver then compares the received
                        // checksumHigh, combined with this computed byte, against the CRC.
                        checksumLow = ProtocolUtils.longToBytes(false, crc.toLong(), 2)[1]
                        verifyAndDeliver() //尾
                        continue
                    }
                }
            } else if (checksumLow == null) {
                checksumLow = item
                verifyAndDeliver() //尾
            }
        }
    }

    private fun buildFrame(): ByteArray {
        // For example, payloadLength 4 with the extension gives 7 + 1 + 4 = 12 bytes: header at
        // 0–1, device at 2, command at 3, length at 4, zero at 5, payload at 6–9 and checksum at
        // 10–11.
        val frame = ByteArray(7 + (if(extendedFlag == null) 0 else 1) + payloadLength!!)
        frame[0] = header1!!
        frame[1] = header2!!
        frame[2] = deviceType!!
        frame[3] = commandCode!!
        frame[4] = payloadLength!!.toByte()

        var startIndex = 5
        if (extendedFlag != null) {
            frame[5] = 0  // 固定为0x00
            startIndex = 6
        }

        // With a zero length the copy is skipped, and the checksum follows the length byte, or the
        // zero byte, directly.
        if (payloadLength!! > 0) {
            System.arraycopy(payload, 0, frame, startIndex, payload.size)
        }

        frame[frame.size - 2] = checksumHigh!!
        frame[frame.size - 1] = checksumLow!!

        return frame
    }

    private fun verifyAndDeliver() {
        val frame = buildFrame()
        // Only 0xA5 0x5A uses XMODEM; the other header, which parse limits to 0x55 0xAA, uses
        // CCITT. Both ranges exclude the header bytes and the checksum bytes.
        val crc: Int = if (header1 == 0xA5.toByte() && header2 == 0x5A.toByte()) {
            ProtocolUtils.crc16Xmodem(frame.copyOfRange(2, frame.size - 2))
        } else {
            ProtocolUtils.crc16Ccitt(frame.copyOfRange(2, frame.size - 2))
        }
        val packetCheckSum = ProtocolUtils.bytesToInt(false, checksumHigh!!, checksumLow!!) and 0xFFFF

        val full = BleUtils.bytesToHexString(frame)
        Ble.instance.logger.handleLog(Log.VERBOSE, "处理完：$full", 0, "GimbalLink")

        if (crc == packetCheckSum) {
            notifySuccess(frame)
        } else {
            notifyError("校验失败: $full")
        }

        // Reset runs after either outcome, so the next byte begins a fresh header search.
        reset()
    }

    private fun reset() {
        header1 = null
        header2 = null
        deviceType = null
        commandCode = null
        payloadLength = null
        extendedFlag = null
        payload = byteArrayOf()
        checksumHigh = null
        checksumLow = null
    }
}
