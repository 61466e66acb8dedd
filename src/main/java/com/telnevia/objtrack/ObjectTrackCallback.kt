package com.telnevia.objtrack

/**
 * Camera state shared by the tracking view and the tracking thread.
 */
interface ObjectTrackCallback {
    val screenOrientation: Int
    val cameraMode: Int
    val cameraLens : Boolean

}
