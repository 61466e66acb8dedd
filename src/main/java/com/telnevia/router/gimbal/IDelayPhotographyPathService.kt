/*
 * Sets up a timed shooting path from recorded gimbal waypoints. Callers turn it on, set the
 * interval, record or delete points, and then start it. Each step reports success through a
 * boolean callback.
 */
package com.telnevia.router.gimbal

interface IDelayPhotographyPathService {

    fun setStatusListener(listener: StatusListener?)
    /**
     * 开启/关闭航点拍摄路径
     */
    fun setDelayPhotographyEnabled(enabled:Boolean, callback: ((success:Boolean) -> Unit)?)

    /**
     * 定时拍摄时间间隔
     */
    fun setDuration(duration: Int, callback: ((success:Boolean) -> Unit))

    /**
     * 保存航点
     * @param callback 返回是否成功，只要保存动作完成，无论是否要保存成功都会返回true；返回false说明保存失败
     * 需要保存的航点只有云台的方向信息
     */
    fun recordPoint(callback: ((success:Boolean) -> Unit))

    /**
     * 开始定时录像
     */
    fun start(callback:((success:Boolean) -> Unit))

    /**
     * 清空航点
     */
    fun clearPoints()

    /**
     * 删除航点
     * @param position 要删除航点索引
     */
    fun deletePoint(position:Int)

    /**
     * Reports when the timed recording actually begins and ends. This is separate from the
     * one-time success result passed to start's callback.
     */
    interface StatusListener {
        /**
         * 录像开始
         */
        fun onStart()

        /**
         * 录像结束
         */
        fun onStop()
    }
}
