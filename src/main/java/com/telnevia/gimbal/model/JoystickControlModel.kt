/*
 * Contract for joystick control: start, stop, pause, reset, plus move to feed stick input.
 */
package com.telnevia.gimbal.model

interface JoystickControlModel {
    fun start()
    fun stop()
    fun pause()
    fun setToInitialPosition()
    fun move(roll: Boolean, degree: Int, moveRadius: Int, totalRadius: Int)
}
