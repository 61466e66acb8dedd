// Stand-in for the easyble library's BleUtils (not served by any registry).
package com.snail.easyble.util

object BleUtils {
    /** Upper-case hex bytes separated by one space, e.g. "A5 5A 03 10". */
    fun bytesToHexString(src: ByteArray?): String =
        src?.joinToString(" ") { String.format("%02X", it.toInt() and 0xFF) } ?: ""
}
