/*
 * Resends one fixed joystick command about every 70 ms until cancel clears the running flag.
 */
package com.telnevia.android.camera.entity

import com.telnevia.router.gimbal.IGimbalService

class KeepJoystickControlThread(
    private val service: IGimbalService,
    private val course: Int,
    private val pitch: Int
) :
    Thread() {

    private var running = true

    override fun run() {
        while (running) {
            // The sleep comes first, so the first command goes out after 70 ms.
            sleep(70L)
            //保持摇杆位于原始位置，不断发送控制指令。
            //某些云台要求摇杆需要保持在固定的一个位置，然后进行操作
            service.controlJoystick(false, course, pitch)
        }
    }

    fun cancel() {
        running = false
    }
}
