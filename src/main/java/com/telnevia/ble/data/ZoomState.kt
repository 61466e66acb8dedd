/*
 * Immutable pairing of a zoom type with a speed, compared and hashed on both fields.
 */
package com.telnevia.ble.data

data class ZoomState(
    val type: Int,
    val speed: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZoomState) return false
        return type == other.type && speed == other.speed
    }

    /**
     * For example, type 1 with speed 5 hashes to 1*31+5 = 36.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + speed
        return result
    }

    override fun toString(): String {
        return "ZoomState(type=$type, speed=$speed)"
    }

}
