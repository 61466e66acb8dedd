package com.telnevia.basic.model

import android.content.Context
import android.view.OrientationEventListener

/**
 * Follows how the device is held, from its sensors, while started. The orientation is the rotation
 * (0, 90, 180 or 270 degrees) that turns a view upright for the person holding it;
 * onOrientationChanged gets each new value. A new pose is taken once the device is within 30
 * degrees of it, or at the halfway mark with high sensitivity.
 */
abstract class OrientationListener(context: Context) {
    var currentOrientation = 0
        private set

    private var highSensitivity = false

    private val listener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(degrees: Int) {
            // Unknown while the device lies flat; the last orientation is kept.
            if (degrees == ORIENTATION_UNKNOWN) return
            // Rounds to the nearest pose: 350 → 0, 100 → 90, 230 → 180.
            val pose = (degrees + 45) / 90 % 4 * 90
            // Measured the short way round: 350 against pose 0 is 10, not 350.
            val distance = Math.abs(degrees - pose).let { Math.min(it, 360 - it) }
            // The view turns opposite to the device: pose 90 gives 270.
            val orientation = (360 - pose) % 360
            // Without high sensitivity, 50° (pose 90, 40 off) is ignored. With it, the switch
            // happens at 45°.
            if (orientation != currentOrientation && (highSensitivity || distance <= 30)) {
                currentOrientation = orientation
                this@OrientationListener.onOrientationChanged(orientation)
            }
        }
    }

    abstract fun onOrientationChanged(orientation: Int)

    fun setHighSensitivity(high: Boolean) {
        highSensitivity = high
    }

    fun start() {
        // Without an orientation sensor the listener never starts, and currentOrientation stays 0.
        if (listener.canDetectOrientation()) listener.enable()
    }

    fun stop() {
        listener.disable()
    }
}
