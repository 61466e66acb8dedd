/*
 * Collects packet-level constants: a debug switch, status codes, command identifiers and four-byte
 * packet prefixes. The Int constants are compile-time values inlined into callers. PacketBytes
 * holds ordinary ByteArray instances, created once when the object is first accessed and shared by
 * every reader.
 */
package app.ble.core

object PacketConstants {
    /**
     * This is a compile-time false, so code branching on it sees the value fixed at build time;
     * turning it on means rebuilding callers.
     */
    const val debug = false

    object Status {
        const val STATUS_0 = 0x00
        const val STATUS_1 = 0x01
        const val STATUS_2 = 0x02
        const val STATUS_3 = 0x03
        const val STATUS_4 = 0x04
    }

    /**
     * Identifiers are Ints in 0x04..0x62, all below 0x80, so each converts to a Byte without
     * turning negative.
     */
    object CommandId {
        const val CMD_04 = 0x04
        const val CMD_08 = 0x08
        const val CMD_0B = 0x0B
        const val CMD_0C = 0x0C
        const val CMD_0D = 0x0D
        const val CMD_0E = 0x0E
        const val CMD_0F = 0x0F
        const val CMD_10 = 0x10
        const val CMD_11 = 0x11
        const val CMD_13 = 0x13
        const val CMD_14 = 0x14
        const val CMD_15 = 0x15
        const val CMD_16 = 0x16
        const val CMD_17 = 0x17
        const val CMD_18 = 0x18
        const val CMD_19 = 0x19
        const val CMD_1A = 0x1A
        const val CMD_1B = 0x1B
        const val CMD_1E = 0x1E
        const val CMD_1F = 0x1F
        const val CMD_20 = 0x20
        const val CMD_21 = 0x21
        const val CMD_23 = 0x23
        const val CMD_24 = 0x24
        const val CMD_25 = 0x25
        const val CMD_26 = 0x26
        const val CMD_30 = 0x30
        const val CMD_31 = 0x31
        const val CMD_32 = 0x32
        const val CMD_33 = 0x33
        const val CMD_38 = 0x38
        const val CMD_39 = 0x39
        const val CMD_3A = 0x3A
        const val CMD_3C = 0x3C
        const val CMD_3E = 0x3E
        const val CMD_3F = 0x3F
        const val CMD_40 = 0x40
        const val CMD_41 = 0x41
        const val CMD_42 = 0x42
        const val CMD_43 = 0x43
        const val CMD_47 = 0x47
        const val CMD_4E = 0x4E
        const val CMD_4F = 0x4F
        const val CMD_50 = 0x50
        const val CMD_51 = 0x51
        const val CMD_56 = 0x56
        const val CMD_57 = 0x57
        const val CMD_58 = 0x58
        const val CMD_5A = 0x5A
        const val CMD_5D = 0x5D
        const val CMD_61 = 0x61
        const val CMD_62 = 0x62
    }

    public object PacketBytes {
        /**
         * val only fixes the reference: the array contents stay mutable, and a caller writing into
         * one changes it for all later users, so copy before editing.
         */
        val packetBase = byteArrayOf(-91, 90, 3, 4)
        val packetSub6 = byteArrayOf(-91, 90, 3, 6)
        val packetSub8 = byteArrayOf(-91, 90, 3, 8)
        val packetSub9 = byteArrayOf(-91, 90, 3, 9)
        val packetSub0 = byteArrayOf(-91, 90, 3, 0)
        val packetSub1 = byteArrayOf(-91, 90, 3, 1)
        val packetSub2 = byteArrayOf(-91, 90, 3, 2)
        val packetSub3 = byteArrayOf(-91, 90, 3, 3)
        /**
         * This is the same array object as packetBase, not a copy, so a write through either name
         * shows in both.
         */
        val packetSub4 = packetBase
        val packetSub5 = byteArrayOf(-91, 90, 3, 5)
    }
}
