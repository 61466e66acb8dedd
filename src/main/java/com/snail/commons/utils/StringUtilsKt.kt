/*
 * Converts byte arrays and numbers to hex or binary text, trims trailing zeros from decimal
 * strings, renders stack traces as text and formats second counts as clock-style durations. The
 * byte-array and number helpers zero-pad each value to whole bytes. The functions share no state.
 * @file:JvmName sets the Java class name they appear under.
 */
@file:JvmName("StringUtilsKt")

package com.snail.commons.utils

import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import kotlin.jvm.JvmOverloads

@JvmOverloads
fun ByteArray.toHexString(separator: String = ""): String {
    if (size == 0) return ""
    return buildString {
        forEach {
            // Masking with 0xFF maps negative bytes to 0..255, so -1 becomes "ff" rather than
            // "-1".
            val hex = (it.toInt() and 0xFF).toString(16)
            if (hex.length < 2) {
                append(0)
            }
            append(hex)
            if (separator.isNotEmpty()) {
                append(separator)
            }
        }
    }.uppercase(Locale.ENGLISH).let {
        // Drops the separator appended after the last byte: [0x0A, 0xFF] with " " gives "0A FF".
        if (separator.isNotEmpty()) it.take(it.length - separator.length) else it
    }
}

@JvmOverloads
fun ByteArray.toBinaryString(separator: String = ""): String {
    if (size == 0) return ""
    return buildString {
        forEach {
            val binary = (it.toInt() and 0xFF).toString(2)
            for (i in 0 until 8 - binary.length) {
                append(0)
            }
            append(binary)
            if (separator.isNotEmpty()) {
                append(separator)
            }
        }
    }.let {
        if (separator.isNotEmpty()) it.take(it.length - separator.length) else it
    }
}

fun String.subZeroAndDot(): String {
    var value = this
    // Strips only when a dot follows at least one character: "1.500" becomes "1.5", and "2.0"
    // becomes "2." and then "2".
    if (value.indexOf(".") > 0) {
        value = value.replace(regex = Regex("0+?$"), replacement = "")//去掉多余的0
        value = value.replace(regex = Regex("[.]$"), replacement = "")//如最后一位是.则去掉
    }
    return value
}

fun Throwable.toDetailMsg(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    printStackTrace(pw)
    pw.close()
    return sw.toString()
}

/**
 * Formats [duration] in seconds as hours, minutes and seconds; the receiver is not used.
 */
@JvmOverloads
fun Int.toDuration(duration: Int, format: String = "%02d:%02d:%02d"): String {
    // 3725 seconds gives 1, 2 and 5, formatted as "01:02:05" by default.
    val hms = arrayOf(duration / 3600, duration % 3600 / 60, duration % 60)
    return String.format(Locale.US, format, *hms)
}

fun Int.toHex(): String {
    val hex = toString(16)
    // Pads odd lengths to whole bytes: 10 gives "a", then "0a".
    return if (hex.length % 2 != 0) "0$hex" else hex
}

fun Long.toHex(): String {
    val hex = toString(16)
    return if (hex.length % 2 != 0) "0$hex" else hex
}

fun Int.toBinary(): String {
    var binary = toString(2)
    // Left-pads to a multiple of 8: 5 is "101", then "00000101".
    while (binary.length % 8 != 0) {
        binary = "0$binary"
    }
    return binary
}

fun Long.toBinary(): String {
    var binary = toString(2)
    while (binary.length % 8 != 0) {
        binary = "0$binary"
    }
    return binary
}
