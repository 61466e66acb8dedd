/*
 * Holds constants for building command frames as Kotlin compile-time values: frame marker bytes,
 * integer parameter codes and command headers written as hex text. Nothing here computes anything.
 * Each constant is inlined at its use site, so changing a value requires recompiling callers.
 * Several names share a value, so editing one leaves its twin unchanged.
 */
package app.ble.core

object CommandTable {
    /**
     * Kotlin Byte is signed, so markers above 0x7F are written as negative literals:
     * (-75).toByte() has the bit pattern 0xB5 and (-86).toByte() has 0xAA, matching the names.
     */
    object FrameMarker {
        const val FRAME_MARK_B5 = (-75).toByte()
        /**
         * 91 and 85 fit in a signed byte, so these convert without wrapping.
         */
        const val FRAME_MARK_5B = 91.toByte()
        const val FRAME_MARK_55 = 85.toByte()
        const val FRAME_MARK_AA = (-86).toByte()
    }

    /**
     * These are plain Ints, not bytes, so values above 127 such as PARAM_83 (131) and PARAM_FF
     * (255) wrap when converted to a Byte: 255.toByte() is -1.
     */
    object ParamCode {
        const val PARAM_01 = 1
        const val PARAM_00 = 0
        /**
         * The _2, _3 and _4 suffixes give separate names to repeated values, so PARAM_01,
         * PARAM_01_2, PARAM_01_3 and PARAM_01_4 all equal 1.
         */
        const val PARAM_01_2 = 1
        const val PARAM_01_3 = 1
        const val PARAM_7F = 127
        const val PARAM_1F = 31
        const val PARAM_1B = 27
        const val PARAM_71 = 113
        const val PARAM_72 = 114
        const val PARAM_74 = 116
        const val PARAM_83 = 131
        const val PARAM_66 = 102
        const val PARAM_07 = 7
        const val PARAM_06 = 6
        const val PARAM_07_2 = 7
        const val PARAM_04 = 4
        const val PARAM_05 = 5
        const val PARAM_00_2 = 0
        const val PARAM_00_3 = 0
        const val PARAM_01_4 = 1
        const val PARAM_02 = 2
        const val PARAM_03 = 3
        const val PARAM_05_2 = 5
        const val PARAM_06_2 = 6
        const val PARAM_FF = 255
        const val PARAM_2F = 47
        const val PARAM_1F_2 = 31
        const val PARAM_3F = 63
        const val PARAM_0F = 15
        const val PARAM_00_4 = 0
    }

    /**
     * Each entry is text of four two-digit hex bytes separated by single spaces, beginning with
     * either A5 5A or 55 AA; the names mirror the last two bytes.
     */
    object CommandHex {
        const val HEX_A55A_0602 = "A5 5A 06 02"
        const val HEX_A55A_1101 = "A5 5A 11 01"
        const val HEX_A55A_0306 = "A5 5A 03 06"
        const val HEX_A55A_1102 = "A5 5A 11 02"
        const val HEX_A55A_0340 = "A5 5A 03 40"
        const val HEX_A55A_1103 = "A5 5A 11 03"
        const val HEX_A55A_030D = "A5 5A 03 0D"
        const val HEX_A55A_1104 = "A5 5A 11 04"
        const val HEX_A55A_030E = "A5 5A 03 0E"
        const val HEX_A55A_1002 = "A5 5A 10 02"
        const val HEX_A55A_0312 = "A5 5A 03 12"
        const val HEX_A55A_0270 = "A5 5A 02 70"
        /**
         * Identical text to HEX_A55A_0340; the two names are separate constants, so one can change
         * without the other.
         */
        const val HEX_A55A_0340_2 = "A5 5A 03 40"
        const val HEX_A55A_0346 = "A5 5A 03 46"
        const val HEX_A55A_0070 = "A5 5A 00 70"
        const val HEX_A55A_0370 = "A5 5A 03 70"
        const val HEX_A55A_0348 = "A5 5A 03 48"
        const val HEX_A55A_0402 = "A5 5A 04 02"
        const val HEX_A55A_0404 = "A5 5A 04 04"
        const val HEX_A55A_0406 = "A5 5A 04 06"
        const val HEX_A55A_0399 = "A5 5A 03 99"
        const val HEX_A55A_0310 = "A5 5A 03 10"
        const val HEX_A55A_0010 = "A5 5A 00 10"
        const val HEX_A55A_0601 = "A5 5A 06 01"
        const val HEX_A55A_0345 = "A5 5A 03 45"
        const val HEX_A55A_0501 = "A5 5A 05 01"
        const val HEX_A55A_0349 = "A5 5A 03 49"
        const val HEX_A55A_0355 = "A5 5A 03 55"
        const val HEX_A55A_0356 = "A5 5A 03 56"
        const val HEX_A55A_0202 = "A5 5A 02 02"
        const val HEX_A55A_0302 = "A5 5A 03 02"
        const val HEX_55AA_0502 = "55 AA 05 02"
        const val HEX_55AA_0503 = "55 AA 05 03"
        const val HEX_A55A_0008 = "A5 5A 00 08"
        const val HEX_55AA_0504 = "55 AA 05 04"
        const val HEX_A55A_0108 = "A5 5A 01 08"
        const val HEX_55AA_0102 = "55 AA 01 02"
        const val HEX_A55A_0208 = "A5 5A 02 08"
        const val HEX_55AA_0000 = "55 AA 00 00"
        const val HEX_A55A_0040 = "A5 5A 00 40"
        const val HEX_55AA_00AA = "55 AA 00 AA"
        const val HEX_A55A_0005 = "A5 5A 00 05"
        const val HEX_55AA_0022 = "55 AA 00 22"
        const val HEX_A55A_0105 = "A5 5A 01 05"
        const val HEX_55AA_0105 = "55 AA 01 05"
        const val HEX_55AA_0103 = "55 AA 01 03"
        const val HEX_A55A_0205 = "A5 5A 02 05"
        const val HEX_A55A_0006 = "A5 5A 00 06"
        const val HEX_55AA_0106 = "55 AA 01 06"
        /**
         * HEX_A55A_0006_2 repeats HEX_A55A_0006, as HEX_A55A_0270_2 and HEX_A55A_0404_2 repeat
         * their unsuffixed names.
         */
        const val HEX_A55A_0006_2 = "A5 5A 00 06"
        const val HEX_55AA_0104 = "55 AA 01 04"
        const val HEX_A55A_0106 = "A5 5A 01 06"
        const val HEX_55AA_0003 = "55 AA 00 03"
        const val HEX_A55A_0206 = "A5 5A 02 06"
        const val HEX_55AA_0007 = "55 AA 00 07"
        const val HEX_A55A_0043 = "A5 5A 00 43"
        const val HEX_55AA_000A = "55 AA 00 0A"
        const val HEX_A55A_0143 = "A5 5A 01 43"
        const val HEX_55AA_0008 = "55 AA 00 08"
        const val HEX_A55A_0243 = "A5 5A 02 43"
        const val HEX_55AA_0107 = "55 AA 01 07"
        const val HEX_A55A_0344 = "A5 5A 03 44"
        const val HEX_55AA_0108 = "55 AA 01 08"
        const val HEX_A55A_0347 = "A5 5A 03 47"
        const val HEX_55AA_0110 = "55 AA 01 10"
        const val HEX_A55A_0270_2 = "A5 5A 02 70"
        const val HEX_A55A_0111 = "A5 5A 01 11"
        const val HEX_A55A_0401 = "A5 5A 04 01"
        const val HEX_55AA_0112 = "55 AA 01 12"
        const val HEX_A55A_0403 = "A5 5A 04 03"
        const val HEX_55AA_0113 = "55 AA 01 13"
        const val HEX_A55A_0404_2 = "A5 5A 04 04"
        const val HEX_55AA_0114 = "55 AA 01 14"
        const val HEX_A55A_0405 = "A5 5A 04 05"
        const val HEX_55AA_0115 = "55 AA 01 15"
        const val HEX_A55A_020D = "A5 5A 02 0D"
        const val HEX_55AA_0116 = "55 AA 01 16"

        /**
         * The explicit public modifier matches Kotlin's default visibility, so these entries are
         * reachable exactly like the others.
         */
        public const val HEX_A55A_020E = "A5 5A 02 0E"
        const val HEX_55AA_0401 = "55 AA 04 01"

        public const val HEX_A55A_020F = "A5 5A 02 0F"
        const val HEX_55AA_0402 = "55 AA 04 02"

        public const val HEX_A55A_0012 = "A5 5A 00 12"
        /**
         * HEX_A55A_1000, HEX_A55A_1001 and HEX_A55A_1002 share the 10 byte and differ only in the
         * last one.
         */
        const val HEX_A55A_1000 = "A5 5A 10 00"

        public const val HEX_A55A_0240 = "A5 5A 02 40"
        const val HEX_A55A_1001 = "A5 5A 10 01"
    }
}
