/*
 * Integer codes for the four panorama shooting modes, 0 through 3.
 */
package com.telnevia.android.camera.widget

object PanoConstants {

    /**
     * 普通模式
     */
    const val PANO_MODE_NORMAL = 0
    /**
     * 180度拍摄模式
     */
    const val PANO_MODE_180 = 1
    /**
     * 9张图拍摄模式
     */
    const val PANO_MODE_9 = 2
    /**
     * 360度拍摄模式
     */
    const val PANO_MODE_360 = 3

}
