package com.telnevia.ble.data

/**
 * 电机的强度
 */
data class CustomMotorStrength(var index: Int, var course: Int, var pitch: Int, var roll: Int)
