package com.telnevia.objtrack

/**
 * Declares getters for screen orientation, camera mode and a camera-lens flag.
 */
interface ObjectTrackCallback {
    fun getScreenOrientation(): Int
    fun getCameraMode(): Int
    fun getCameraLens(): Boolean

}
