package app.upgrade

/**
 * CRC-32 computed MSB-first on bit-reversed input bytes, then the register is reversed at the end,
 * which yields the same result as the reflected form.
 */
class Crc32Calculator {
    companion object {
        const val topBit = 0x80000000.toInt() // 0x8000 0000L
        const val polynomial = 0x04c11db7
        const val initialValue = -0x01
        const val xorValue = -0x01
        const val width = 32
    }

    /**
     * Running register; starts at all ones and keeps accumulating across update calls until a new
     * instance is made.
     */
    var crc = initialValue
        private set

    /**
     * Gets the bits of the byte in reverse order.
     *
     * @param b   Byte value to reverse bits of.
     * @return  Input byte with its bit order reversed.
     */
    private fun reverseByte(b: Int): Int {
        return reverseBits(b, 8)
    }

    /**
     * Reverses the lowest [bits] bits of the value.
     */
    private fun reverseBits(value: Int, bits: Int): Int {
        var result = 0
        var value = value
        for (i in 0 until bits) {
            if (value and 1 == 1) {
                result = result or (1 shl (bits - 1 - i))
            }
            value = value shr 1
        }
        return result
    }

    private fun reverseWord(w: Int): Int {
        return reverseBits(w, width)
    }


    fun getValue(): Int {
        // Reversing the register and inverting all bits turns the MSB-first state into the
        // reflected CRC-32 output.
        return reverseWord(crc) xor xorValue
    }

    fun update(buffer: ByteArray, length: Int) {
        var i = 0
        while (i < length) {
            // Only the low 8 bits are reversed, so the sign extension from a negative byte is
            // discarded.
            val b = reverseByte(buffer[i].toInt())
            // Places the reversed byte in the top 8 bits of the 32-bit register.
            crc = crc xor (b shl (width - 8))
            for (j in 8 downTo 1) {
                crc = if (crc and topBit == 0) {
                    crc shl 1
                } else {
                    (crc shl 1) xor polynomial
                }
            }
            i++
        }
    }


}
