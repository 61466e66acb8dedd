package com.telnevia.router.gimbal

/**
 * One-shot gimbal move toward a target course and pitch; stop() interrupts it and reset() returns
 * to the initial position.
 */
interface ISingleTimeMoveController {

    /**
     * 云台单次移动
     * @param startingAngle 起始角度
     * @param speed 云台移动速度
     * @param course 到达的航向角
     * @param pitch 到达的俯仰角
     */
    fun move(startingAngle:Int, speed:Int, course:Int, pitch:Int)

    /**
     * 停止移动
     */
    fun stop()

    /**
     * 恢复初始位置
     */
    fun reset()

    /**
     * 设置回调
     */
    fun setCallback(callback: Callback)

    /**
     * Results of a single move; onProgress reports intermediate course and pitch while the gimbal
     * turns.
     */
    interface Callback {
        /**
         * 正在调整角度
         */
        fun onProgress(course: Int, pitch: Int)

        /**
         * 云台停止转动
         */
        fun onFinish()

        /**
         * 云台开始转动
         */
        fun onStart()

        /**
         * 转动失败
         */
        fun onError(code: Int, msg: String)

        /**
         * 取消
         */
        fun onCancel()
    }
}
