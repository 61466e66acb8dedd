/*
 * Holds a camera's brand id, model id and name, with brand id constants and per-camera minimum
 * firmware versions.
 */
package com.telnevia.ble.entity

data class CameraInfo(
    val brandId: Int,
    val cameraId: Int,
    val name: String
) {

    companion object {

        const val BRAND_ID_GOPRO = 0x01
        const val BRAND_ID_HISILICON = 0x02
        const val BRAND_ID_SONY = 0x03
        const val BRAND_ID_PANASONIC = 0x04
        const val BRAND_ID_CANON = 0x05
        const val BRAND_ID_SJCAM = 0x06
        const val BRAND_ID_YI = 0x07
    }

    /**
     * These minimums are declared outside the constructor, so equals, hashCode and copy ignore
     * them.
     */
    var minGimbalVersion = 0
        internal set

    var minKeyboardVersion = 0
        internal set

    var minBluetoothVersion = 0
        internal set
}
