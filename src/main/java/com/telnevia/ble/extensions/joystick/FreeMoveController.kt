package com.telnevia.ble.extensions.joystick

/**
 * 自由模式，摇杆连续驱动
 */
interface FreeMoveController {

    /**
     * 切换到该模式，必须初始化之后才能进行控制
     */
    fun initialize(callback: (Boolean) -> Unit)

    /**
     * 移动
     */
    fun move(roll: Boolean, course: Int, pitch: Int)

    /**
     * 重置到中点
     */
    fun reset()

    /**
     * 是否反转摇杆方向
     */
    var isReverseEnabled: Boolean
}
