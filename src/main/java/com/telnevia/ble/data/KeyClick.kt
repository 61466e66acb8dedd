/*
 * Immutable button event that pairs a key type with whether the press was long.
 */
package com.telnevia.ble.data

/**
 * type should be one of the KEY_* constants, but nothing checks it; Java also gets a one-argument
 * constructor with isLongClick set to false.
 */
data class KeyClick @JvmOverloads constructor(
    val type: Int,
    val isLongClick: Boolean = false
) {

    companion object {

        const val KEY_RECORD = 0

        const val KEY_KNOB = 1

        const val KEY_MODE = 2

        const val KEY_CONTROL = 3

        const val KEY_SWITCH_SCREEN = 4

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyClick) return false
        return type == other.type && isLongClick == other.isLongClick
    }

    override fun hashCode(): Int {
        var result = type
        // A long click adds 1, so (2, true) hashes to 2*31+1 = 63.
        result = 31 * result + if (isLongClick) 1 else 0
        return result
    }

    override fun toString(): String {
        return "KeyClick(type=$type, isLongClick=$isLongClick)"
    }

}
