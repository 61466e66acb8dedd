/*
 * A mutable bag of camera settings with defaults, covering zoom, exposure, focus, white balance,
 * EV, flash, ISO, exposure time, HDR and the crop region.
 */
package com.telnevia.android.camera.camera

import android.graphics.Rect

/**
 * The capture_result_ fields hold values read back from a capture, and each has_ flag tells
 * whether its matching value was filled.
 */
class CameraParameter(var zoom: Float = 1f, var autoExposure: Int = 1, var autoFocus: Boolean = true
                           , var indexWb: Int = 0, var ev: Int = 0
                           , var lensFocusDis: Float = 0.0f, var flashType: Int = 0
                           , var iso: Int = 0, var valueAETime: Long = 0, var openHdr: Boolean = false
                           , var scaleCropRegion: Rect? = null,
                           var sensor_frame_duration: Long = 0, var capture_result_awb: Int = 1, var capture_result_has_awb: Boolean = false
                           , var capture_result_has_lensFocusDis: Boolean = false, var capture_result_lensFocusDis: Float = 0.0f
                           , var capture_result_exposure_time: Long = 0
                           , var capture_result_has_iso: Boolean = false, var capture_result_has_exposure_time: Boolean = false
                           , var capture_result_iso: Int = 0)
