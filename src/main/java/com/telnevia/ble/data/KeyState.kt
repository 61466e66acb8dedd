/*
 * Mutable record of control input: joystick pitch, course and angle, knob speed and the pressed
 * state of five keys. As a plain class it has no copy or readable toString, while equals and
 * hashCode cover all nine fields.
 */
package com.telnevia.ble.data

import java.util.Objects

class KeyState {

    /**
     * Fields start at zero or false and are written directly. Changing one after the object is
     * stored in a hash set or used as a map key changes its hash.
     */
    @JvmField
    var joystickPitchValue = 0

    @JvmField
    var joystickCourseValue = 0

    @JvmField
    var knobSpeed = 0

    @JvmField
    var joystickAngle = 0

    @JvmField
    var isRecKeyPressed = false

    @JvmField
    var isKnobKeyPressed = false

    @JvmField
    var isModeKeyPressed = false

    @JvmField
    var isControlKeyPressed = false

    @JvmField
    var isSwitchScreenKeyPressed = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyState) return false
        return !(joystickPitchValue != other.joystickPitchValue
                || joystickCourseValue != other.joystickCourseValue
                || knobSpeed != other.knobSpeed
                || isRecKeyPressed != other.isRecKeyPressed
                || isKnobKeyPressed != other.isKnobKeyPressed
                || isModeKeyPressed != other.isModeKeyPressed
                || isControlKeyPressed != other.isControlKeyPressed
                || isSwitchScreenKeyPressed != other.isSwitchScreenKeyPressed
                || joystickAngle != other.joystickAngle)
    }

    override fun hashCode(): Int {
        return Objects.hash(
            joystickPitchValue, joystickCourseValue, knobSpeed, isRecKeyPressed,
            isKnobKeyPressed, isModeKeyPressed, isControlKeyPressed, isSwitchScreenKeyPressed,
            joystickAngle
        )
    }

}
