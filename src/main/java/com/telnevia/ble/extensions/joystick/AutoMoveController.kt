package com.telnevia.ble.extensions.joystick

/**
 * 自动模式控制器，按预定路径进行移动
 */
interface AutoMoveController {

    /**
     * 设置轨迹点
     */
    fun setTrackPoints(targetAngles: List<TargetAngle>)

    /**
     * 运动结束之后，是否马上恢复云台原位置
     */
    fun setResetWhenOver(reset: Boolean)

    /**
     * 移动到下一个轨迹点
     */
    fun next()

    /**
     * 开始移动
     */
    fun start()

    /**
     * 停止移动
     */
    fun stop()

    /**
     * 是否正在运行
     */
    val isRunning: Boolean

    /**
     * 移动的回调
     */
    interface Callback : OnMoveCallback {
        /**
         * 到达某个轨迹点时回调
         */
        fun onArrive(controller: AutoMoveController, angle: TargetAngle)
    }

    /**
     * 移动回调
     */
    var onMoveCallback: Callback?
}
