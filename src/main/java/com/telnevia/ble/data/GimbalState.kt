/*
 * Immutable snapshot of a gimbal's follow mode, three axis angles, battery level and
 * delay-photography state. Equality, hashing and text output are written out over all six fields
 * instead of being left to the data class defaults.
 */
package com.telnevia.ble.data

import java.util.Objects

/**
 * Unset integer fields default to -1. For Java callers the overloads drop defaulted values from
 * the end, which leaves constructors taking six, five, four or three arguments.
 */
data class GimbalState @JvmOverloads constructor(
    val followMode: Int = -1,
    val courseAngle: Float,
    val rollAngle: Float,
    val pitchAngle: Float,
    val batLevel: Int = -1,
    val delayPhotographyState: Int = -1
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GimbalState) return false
        return !(batLevel != other.batLevel
                || courseAngle != other.courseAngle
                || rollAngle != other.rollAngle
                || pitchAngle != other.pitchAngle
                || followMode != other.followMode
                || delayPhotographyState != other.delayPhotographyState)
    }

    override fun hashCode(): Int {
        return Objects.hash(
            batLevel, courseAngle, rollAngle, pitchAngle, followMode,
            delayPhotographyState
        )
    }

    override fun toString(): String {
        return "GimbalState(" +
                "followMode=$followMode, " +
                "courseAngle=$courseAngle, " +
                "rollAngle=$rollAngle, " +
                "pitchAngle=$pitchAngle, " +
                "batLevel=$batLevel, " +
                "delayPhotographyState=$delayPhotographyState" +
                ")"
    }
}
