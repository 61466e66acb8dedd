package com.telnevia.objtrack

/**
 * Extends the base callback with screen rotation, a joystick move command, joystick speed and
 * reverse settings, gimbal model, and installation method.
 */
interface ObjectTrackThreadCallback : ObjectTrackCallback {


    fun getScreenRotationOrientation(): Int

    fun onMoveJoystick(course: Int, pitch: Int)

    fun getJoystickCourseSpeed(): Int

    fun getJoystickPitchSpeed(): Int

    fun getJoystickCourseIfReverse(): Int

    fun getJoystickPitchIfReverse(): Int

    fun getGimbalModel(): String

    fun getInstallationMethod(): Int

}
