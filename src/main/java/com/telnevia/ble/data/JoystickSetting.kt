/*
 * Mutable joystick configuration with a reverse value and a speed for each of the course and pitch
 * axes. clone gives an independent copy because every field is an Int.
 */
package com.telnevia.ble.data

/**
 * 摇杆设置
 */
data class JoystickSetting(
    // 摇杆方向反装
    @JvmField var courseReverse: Int,
    // 摇杆速度
    @JvmField var courseSpeed: Int,
    // 摇杆方向反装
    @JvmField var pitchReverse: Int,
    // 摇杆速度
    @JvmField var pitchSpeed: Int
) : Cloneable {

    /**
     * Object.clone copies the four Int fields, and the annotation declares its exceptions to Java
     * callers.
     */
    @Throws(ClassCastException::class, CloneNotSupportedException::class)
    public override fun clone(): JoystickSetting {
        return super.clone() as JoystickSetting
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JoystickSetting) return false
        return courseReverse == other.courseReverse &&
                courseSpeed == other.courseSpeed &&
                pitchReverse == other.pitchReverse &&
                pitchSpeed == other.pitchSpeed
    }

    /**
     * Folds the fields in declaration order with multiplier 31, so (1, 2, 0, 3) gives
     * ((1*31+2)*31+0)*31+3 = 31716.
     */
    override fun hashCode(): Int {
        var result = courseReverse
        result = 31 * result + courseSpeed
        result = 31 * result + pitchReverse
        result = 31 * result + pitchSpeed
        return result
    }

    override fun toString(): String {
        return "JoystickSetting(" +
                "courseReverse=$courseReverse, " +
                "courseSpeed=$courseSpeed, " +
                "pitchReverse=$pitchReverse, " +
                "pitchSpeed=$pitchSpeed" +
                ")"
    }
}
