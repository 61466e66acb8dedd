/*
 * Mutable per-axis motor strength for course, pitch and roll. clone gives an independent copy
 * because all three fields are Int.
 */
package com.telnevia.ble.data

/**
 * 电机强度
 */
data class MotorStrength(
    @JvmField var course: Int,
    @JvmField var pitch: Int,
    @JvmField var roll: Int
) : Cloneable {

    /**
     * Object.clone copies the fields, and the annotation declares its exceptions to Java callers.
     */
    @Throws(ClassCastException::class, CloneNotSupportedException::class)
    public override fun clone(): MotorStrength {
        return super.clone() as MotorStrength
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MotorStrength) return false
        return course == other.course &&
                pitch == other.pitch &&
                roll == other.roll
    }

    /**
     * For example, (1, 2, 3) hashes to (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = course
        result = 31 * result + pitch
        result = 31 * result + roll
        return result
    }

    override fun toString(): String {
        return "MotorStrength(" +
                "course=$course, " +
                "pitch=$pitch, " +
                "roll=$roll" +
                ")"
    }
}
