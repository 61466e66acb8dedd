/*
 * Stateless helpers for device packets: fixed-width integer conversion in either byte order,
 * hex-string parsing and formatting for command prefixes, SHA-256 digests and three CRC-16
 * variants, plus mode swapping, request labels and stack-trace text. writeNumber builds on
 * longToBytes and the int and short readers build on bytesToLong, so byte-order and sign rules
 * live in those two methods.
 */
package app.ble.core

import android.util.Log
import com.telnevia.ble.entity.BleDevice
import com.snail.easyble.core.Ble
import java.io.PrintWriter
import java.io.StringWriter
import java.security.MessageDigest
import java.util.Arrays
import kotlin.math.min

object ProtocolUtils {
    /**
     * For any series other than "AK", modes 2 and 3 trade places; all other modes, and every mode
     * on AK, pass through.
     */
    fun swapModeIfNotAk(device: BleDevice, mode: Int): Int {
        if (device.product.series != "AK") {
            when (mode) {
                3 -> return 2
                2 -> return 3
            }
        }
        return mode
    }

    /**
     * Returns the offset just past the written bytes, so writes can be chained: writing 2 bytes at
     * offset 4 returns 6.
     */
    fun writeNumber(src: Number, bigEndian: Boolean, dest: ByteArray, offset: Int, length: Int): Int {
        val bytes = longToBytes(bigEndian, src.toLong(), length)
        System.arraycopy(bytes, 0, dest, offset, length)

        return (offset + length)
    }

    /**
     * Fills all 8 bytes in the requested order, then keeps the low-order length bytes: 0x1234 with
     * length 2 gives 12 34 big-endian (slice 6..8) and 34 12 little-endian (slice 0..2). A length
     * above 8 returns all 8.
     */
    fun longToBytes(bigEndian: Boolean, value: Long, length: Int): ByteArray {
        val buf = ByteArray(8)
        for (i in 0..7) {
            val shift = (if (bigEndian) 7 - i else i) * 8
            buf[i] = (((value shr shift) and 0xFF).toByte())
        }

        if (length <= 8) {
            return Arrays.copyOfRange(buf, if (bigEndian) 8 - length else 0, if (bigEndian) 8 else length)
        }

        return buf
    }

    /**
     * Big-endian input is right-aligned and little-endian input left-aligned in an 8-byte buffer,
     * using at most the first 8 bytes. Results of 1, 2 or 4 bytes are sign-extended, so big-endian
     * FF FE gives -2, while 3 bytes stay unsigned, FF FF FF giving 16777215.
     */
    fun bytesToLong(bigEndian: Boolean, vararg src: Byte): Long {
        val length = min(8, src.size)
        val srcBuf = ByteArray(8)
        System.arraycopy(src, 0, srcBuf, if (bigEndian) 8 - length else 0, length)
        var value: Long = 0
        for (i in 0..7) {
            val shift = (if (bigEndian) 7 - i else i) shl 3
            // The mask drops the sign bits that toLong spreads from a negative byte, so each byte
            // adds only its own 8 bits.
            value = value or ((srcBuf[i].toLong() shl shift) and (0xFFL shl shift))
        }
        if (src.size == 1) {
            return value.toByte().toLong()
        } else if (src.size == 2) {
            return value.toShort().toLong()
        } else if (src.size <= 4) {
            return value.toInt().toLong()
        }

        return value
    }

    fun bytesToInt(bigEndian: Boolean, vararg src: Byte): Int {
        return bytesToLong(bigEndian, *src).toInt()
    }

    fun bytesToShort(bigEndian: Boolean, vararg src: Byte): Short {
        return bytesToLong(bigEndian, *src).toShort()
    }

    // 输入HEX字符串转数组
    fun parseHexBytes(s: String, targetLength: Int): ByteArray {
        // Parses the first targetLength space-separated tokens as hex, e.g. "0f  10" with length 2
        // gives 0x0F 0x10; extra tokens are ignored. With too few tokens or a non-hex token the
        // error is logged and the array keeps the bytes parsed so far, zeros after them.
        val targetArray = ByteArray(targetLength)
        try {
            val str = s.trim { it <= ' ' }
            val formatStr = str.replace(" +".toRegex(), " ")
            val bs = formatStr.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in targetArray.indices) {
                targetArray[i] = bs[i].toInt(16).toByte()
            }
        } catch (e: Exception) {
            Ble.instance.logger
                    .handleLog(
                            Log.ERROR,
                            "格式错误:getCmdPrefix转换失败",
                            0,
                            "FeiyuBleLib"
                    )
        }

        return targetArray
    }

    // sha256校验
    fun sha256(bytes: ByteArray): ByteArray {
        // If the digest cannot be made, a 32-byte array of zeros is returned instead of an
        // exception.
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes)
        } catch (ignored: Exception) {
        }

        return ByteArray(32)
    }

    fun sha256Range(bytes: ByteArray, offset: Int, length: Int): ByteArray {
        try {
            // Digests bytes[offset, offset + length); a range outside the array throws inside the
            // try and also yields the zero array.
            return MessageDigest.getInstance("SHA-256").digest(bytes.copyOfRange(offset, offset + length))
        } catch (ignored: Exception) {
        }

        return ByteArray(32)
    }

    // CRC16/CCITT
    fun crc16Ccitt(bytes: ByteArray): Int {
        val polynomial = 0x1021 // 多项式
        var crc = 0xFFFF // 初始CRC值
        // 遍历每个字节计算CRC
        for (b in bytes) {
            for (i in 0..7) {
                // 从高位开始判断
                val bit = (((b.toInt() shr (7 - i)) and 1) == 1)
                val c15 = (((crc shr 15) and 1) == 1)
                crc = crc shl 1
                // 如果最高位不同，则异或多项式
                if (c15 xor bit) {
                    crc = crc xor polynomial
                }
            }
        }
        crc = crc and 0xFFFF

        return crc
    }
    // CRC16/CCITT
    fun crc16CcittRange(bytes: ByteArray, offset: Int, length: Int): Int {
        val polynomial = 0x1021 // 多项式
        var crc = 0xFFFF // 初始CRC值
        // 遍历每个字节计算CRC
        var i = offset
        // Same calculation as crc16Ccitt over bytes[offset, offset + length), without copying the
        // range.
        val j = offset + length
        while (i < j) {
            val b = bytes[i]
            for (k in 0..7) {
                // 从高位开始判断
                val bit = (((b.toInt() shr (7 - k)) and 1) == 1)
                val c15 = (((crc shr 15) and 1) == 1)
                crc = crc shl 1

                // 如果最高位不同，则异或多项式
                if (c15 xor bit) {
                    crc = crc xor polynomial
                }
            }
            i++
        }
        crc = crc and 0xFFFF
        return crc
    }

    // XMODEM
    fun crc16Xmodem(bytes: ByteArray): Int {
        val polynomial = 0x1021 // 多项式
        // Identical to crc16Ccitt except that the initial value is 0.
        var crc = 0x0000 // 初始CRC值
        // 遍历每个字节计算CRC
        for (b in bytes) {
            for (i in 0..7) {
                // 从高位开始判断
                val bit = (((b.toInt() shr (7 - i)) and 1) == 1)
                val c15 = (((crc shr 15) and 1) == 1)
                crc = crc shl 1
                // 如果最高位不同，则异或多项式
                if (c15 xor bit) {
                    crc = crc xor polynomial
                }
            }
        }
        crc = crc and 0xFFFF

        return crc
    }
    // XMODEM
    fun crc16XmodemRange(bytes: ByteArray, offset: Int, length: Int): Int {
        val polynomial = 0x1021 // 多项式
        var crc = 0x0000 // 初始CRC值
        var i = offset
        val j = offset + length
        // 遍历每个字节计算CRC
        while (i < j) {
            val b = bytes[i]
            for (k in 0..7) {
                // 从高位开始判断
                val bit = (((b.toInt() shr (7 - k)) and 1) == 1)
                val c15 = (((crc shr 15) and 1) == 1)
                crc = crc shl 1

                // 如果最高位不同，则异或多项式
                if (c15 xor bit) {
                    crc = crc xor polynomial
                }
            }
            i++
        }
        crc = crc and 0xFFFF
        return crc
    }

    // CRC16/MODBUS
    fun crc16Modbus(data: ByteArray): Int {
        var crc = 0xFFFF
        for (i in 0 until data.size) {
            // Negative bytes get 256 added so the unsigned value 0..255 is XORed in.
            var temp = data[i].toInt()
            if (temp < 0) {
                temp += 256
            }

            crc = crc xor temp
            // Bits are taken least significant first with right shifts, so crc never exceeds 16
            // bits and needs no final mask.
            for (j in 8 downTo 1) {
                if ((crc and 0x0001) != 0) {
                    crc = crc shr 1
                    crc = crc xor 0xA001
                } else {
                    crc = crc shr 1
                }
            }
        }

        return crc
    }

    /**
     * Builds a label such as 3::7::getParams; types 1 and 3 map to setParams and any unknown type
     * falls back to getParams.
     */
    fun describeRequest(cmd: Int, paramId: Int, requestType: Int): String {
        val sw: String?
        when (requestType) {
            0 -> sw = "push"
            1, 3 -> sw = "setParams"
            2 -> sw = "getParams"
            else -> sw = "getParams"
        }

        return "$cmd::$paramId::" + sw
    }

    fun stackTraceToString(e: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        pw.close()

        return sw.toString()
    }

    // 不足两位补“0”，空值按0处理
    fun appendHexByte(prefixCmd: String, value: Int?): String {
        // Only the low 8 bits are kept, e.g. ("A5", -1) gives "A5 ff" and ("A5", 5) gives "A5 05".
        var hex = Integer.toHexString((value ?: 0) and 0xFF)
        if (hex.length < 2) {
            hex = "0$hex"
        }

        return "$prefixCmd $hex"
    }

    // 重组指令前缀
    fun remapCmdPrefix(cmdPrefix: String): String {
        // Matching is exact, including case and single spaces, so a prefix written any other way
        // passes through unchanged.
        val mapped = when (cmdPrefix) {
            "A5 5A 02 0D" -> "A5 5A 02 0E"
            "A5 5A 00 08" -> "A5 5A 00 06"
            "A5 5A 02 08" -> "A5 5A 02 06"
            "A5 5A 01 08" -> "A5 5A 01 06"
            else -> cmdPrefix
        }

        return mapped
    }
}
