package com.telnevia.ble.extensions.joystick

/**
 * 单次模式，角度运动/停止，基于角度摇杆
 */
interface SingleTimeMoveController {

    /**
     * 准备工作，使之进入运动控制模式
     */
    fun prepare(callback: () -> Unit)

    /**
     * 运动或停止，相当于遥杆
     */
    fun move(initialSpeed: Int, course: Int, pitch: Int)

    /**
     * 复位到初始角度
     */
    fun reset()

    /**
     * 停止运动
     */
    fun stop()

    /**
     * 是否正在运作
     */
    val isRunning: Boolean

    /**
     * 移动的回调
     */
    interface Callback : OnMoveCallback {
        /**
         * 移动角度实时变化
         */
        fun onProgress(course: Int, pitch: Int)
    }

    /**
     * 单独设置这个回调
     */
    var onMoveCallback: Callback?

}
