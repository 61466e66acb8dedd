package com.telnevia.objtrack

/**
 * Gives the tracking thread the screen rotation, joystick speeds and reverse flags, gimbal model
 * and mounting, and a way to move the joystick.
 */
interface ObjectTrackThreadCallback : ObjectTrackCallback {


    val screenRotationOrientation: Int

    fun onMoveJoystick(course: Int, pitch: Int)

    val joystickCourseSpeed: Int

    val joystickPitchSpeed: Int

    val joystickCourseIfReverse: Int

    val joystickPitchIfReverse: Int

    val gimbalModel :String

    val installationMethod: Int

}
