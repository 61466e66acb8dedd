package com.telnevia.router.gimbal

/**
 * 云台自动移动
 */
interface IAutoMoveController {
    /**
     * 开始自动移动（从开始位置开始）
     */
    fun start()

    /**
     * 添加移动的点
     * [axis] 轴，0：航向轴，1：俯仰轴，2：横滚轴
     */
    fun addTrackPoints(axis: Int, angle: Int, needWait: Boolean)

    /**
     * 清除轨迹
     */
    fun clearPoints()

    /**
     * 设置状态回调
     */
    fun setCallback(callback: Callback)

    /**
     * 停止自动移动
     */
    fun stop()

    /**
     * 下一条消息，仅当 [Callback.onArrive] 的参数 isWaiting 为 true 才可使用
     */
    fun next()

    /**
     * Progress events for an auto-move run; when onArrive reports isWaiting true, the run
     * continues only after next() is called.
     */
    interface Callback {

        /**
         * 开始移动
         */
        fun onStart()

        /**
         * 移动完成
         */
        fun onFinish()

        /**
         * 取消移动
         */
        fun onCancel()

        /**
         * 到达节点
         */
        fun onArrive(isWaiting: Boolean, axis:Int, angle:Int)

        /**
         * 错误回调
         */
        fun onError(code: Int, msg: String)
    }
}
