/*
 * Immutable pairing of a key's function type with an integer value, compared and hashed on both
 * fields.
 */
package com.telnevia.ble.data

data class KeyFunction(
    /**
     * 功能类型
     */
    val type: Int,
    /**
     * 功能值
     */
    val value: Int
) {

    /**
     * These are the allowed codes for type, but the class never checks that type is one of them.
     */
    companion object {

        const val PHOTO = 0

        const val VIDEO = 1

        const val SWITCH_CAMERA_MODE = 2

        const val SWITCH_CAMERA = 3

        const val SWITCH_CAMERA_PARAM_SETTING = 4

        const val ADJUST_PARAM = 5

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyFunction) return false
        return type == other.type && value == other.value
    }

    /**
     * For example, type 1 with value 2 hashes to 1*31+2 = 33.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + value
        return result
    }

    override fun toString(): String {
        return "KeyFunction(type=$type, value=$value)"
    }

}
