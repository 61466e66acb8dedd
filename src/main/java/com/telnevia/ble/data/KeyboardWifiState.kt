/*
 * Keyboard Wi-Fi status with a state, a model and raw SSID bytes. equals, hashCode and toString
 * use the array's contents, because an array on its own compares and prints by reference.
 */
package com.telnevia.ble.data

/**
 * The SSID defaults to an empty array, which gives Java a two-argument constructor.
 */
data class KeyboardWifiState @JvmOverloads constructor(
    val state: Int,
    val model: Int,
    val ssid: ByteArray = ByteArray(0)
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyboardWifiState) return false
        if (state != other.state) return false
        if (model != other.model) return false
        if (!ssid.contentEquals(other.ssid)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = state
        result = 31 * result + model
        result = 31 * result + ssid.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "KeyboardWifiState(state=$state, model=$model, ssid=${ssid.contentToString()})"
    }

}
