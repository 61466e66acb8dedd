/*
 * Holds the firmware version of one Type, stored either as an Int code or as any other value that
 * is compared through its string form. compareTo orders Ints numerically. For anything else it
 * turns both values into strings and passes them to compareVersion. In that path, extractVer cuts
 * the text at the first space and strips leading non-digits, splitVer splits on non-digit runs,
 * and compare walks the segments recursively. Two versions whose runtime classes differ always
 * compare as 0.
 */
package com.telnevia.ble.entity

class FirmwareVersion(val type: Firmware.Type, private val version: Any): Comparable<FirmwareVersion> {

    /**
     * 比较的原理是逐级比较，最先找到大小的就返回。主要是处理1.2.3和1.2.3.4、1.2.3.5这样的比较 <br>
     * 1.2.3 < 1.2.3.4 < 1.2.3.5< 1.2.4
     */
    private fun compare(ver1: Array<String>, ver2: Array<String>, index: Int): Int {
        try {
            val curVer1 = ver1[index].toInt()
            val curVer2 = ver2[index].toInt()
            return if (curVer1 == curVer2) {
                if (ver1.size - 1 == index || ver2.size - 1 == index) {
                    if (ver1.size > ver2.size) {
                        1
                    } else if (ver1.size < ver2.size) {
                        -1
                    } else {
                        0
                    }
                } else {
                    compare(ver1, ver2, index + 1)
                }
            } else {
                // The raw difference is returned, not just its sign: "1.5" vs "1.2" yields 3.
                curVer1 - curVer2
            }
        } catch (e: Exception) {
            // A segment too long for Int, or an empty array (e.g. "abc" reduces to no segments),
            // throws here and makes compare return 0.
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 按数字段逐级比较两个版本字符串，非数字字符视为分隔符
     */
    private fun compareVersion(ver1: String, ver2: String): Int {
        val newVer1 = splitVer(ver1)
        val newVer2 = splitVer(ver2)
        return compare(newVer1, newVer2, 0)
    }

    private fun extractVer(version: String): String {
        var mverstr = version

        // Example: "V1.2.3 beta" becomes "V1.2.3", then the regex strips "V" to give "1.2.3".
        if (mverstr.contains(" ")) {
            val seppos = mverstr.indexOf(" ")
            mverstr = mverstr.substring(0, seppos)
        }
        mverstr = mverstr.replace("^\\D+".toRegex(), "")
        return mverstr
    }

    private fun splitVer(version: String): Array<String> {
        val mverstr = extractVer(version)
        // Inner empty segments cannot appear, since \D+ merges separator runs and leading
        // non-digits were already stripped. Only a trailing empty one can, e.g. "1.2.3-" gives
        // ["1","2","3",""].
        val arrver1 = mverstr.split("\\D+".toRegex())
        var endIndex = 0
        // The backward scan finds the last non-empty segment. For ["1","2","3",""] that gives
        // endIndex 3, so three segments are kept.
        for (i in arrver1.indices.reversed()) {
            if (arrver1[i].isNotEmpty()) {
                endIndex = i + 1
                break
            }
        }
        return arrver1.take(endIndex).toTypedArray()
    }

    override fun compareTo(other: FirmwareVersion): Int {
        // An Int version compared with a String version therefore returns 0, whatever the values.
        if (version.javaClass.name != other.version.javaClass.name) {
            return 0
        }
        if (version is Int) {
            return version.compareTo(other.version as Int)
        }
        return compareVersion(version.toString(), other.version.toString())
    }

    fun isInt(): Boolean {
        return version is Int
    }

    override fun toString(): String {
        return version.toString()
    }

    /**
     * Returns -1 for any version not stored as Int.
     */
    fun versionCode(): Int {
        return if (version is Int) {
            version
        } else -1
    }

    fun versonName(): String {
        return version.toString()
    }
}
