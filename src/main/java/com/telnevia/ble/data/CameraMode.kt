/*
 * Holds model and mode; fwType defaults to -1 when omitted.
 */
package com.telnevia.ble.data

data class CameraMode @JvmOverloads constructor(val model: Int, val mode: Int, val fwType: Int = -1)
