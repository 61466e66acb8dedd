/*
 * Runs an automatic gimbal move through a list of track points and holds the per-run state that
 * GimbalResponseObserver reads and updates. start, next and stop only post tasks to a handler. The
 * observer's responses move the run forward by setting alignment, mount direction and follow mode,
 * and by calling tryStart, sendTargetAngle and onTargetArrived. finish stops the run, clears
 * state, unregisters the observer, cancels the timeout and, when enabled, schedules a reset task.
 */
package app.ble.joystick


import com.telnevia.ble.entity.Axis
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.joystick.AutoMoveController
import com.telnevia.ble.extensions.joystick.TargetAngle
import com.telnevia.ble.request.SetRequest
import com.telnevia.ble.request.SysParamSetRequest
import com.snail.easyble.core.Ble
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 自动移动到指定轨迹点
 */
class TrackAutoMover(device: BleDevice) : BaseDeviceController(device), AutoMoveController {
    companion object {
        /**
         * The observer accepts system-parameter responses only for these two ids, and
         * sendTargetAngle sets only these.
         */
        const val PITCH_PARAM_ID = 0xa5
        const val COURSE_PARAM_ID = 0xab
    }

    override var onMoveCallback: AutoMoveController.Callback? = null

    var running = false
    override val isRunning: Boolean get() = running

    /**
     * Defaults to true, so finish schedules an UpdateTask 500 ms later unless this is disabled.
     */
    private var resetWhenOver = true

    override fun setResetWhenOver(reset: Boolean) {
        resetWhenOver = reset
    }

    // 上一次请求参数的时间
    internal var lastRequestTime = 0L

    // 等待归零的阶段
    var settling = false

    // 偏航、俯仰是否已归零
    internal var courseAligned = false
    internal var pitchAligned = false

    // 上次读取到的参数值
    internal var lastParamValue: Int? = null
    // 参数值连续不变的次数
    internal var unchangedCount: Int = 0
    // 稳定起始时间
    internal var stableSince: Long = 0
    // 是否饱和了
    internal var saturated: Boolean = false

    // 需要移动到的各个轨迹点
    internal var trackPoints: ArrayList<TargetAngle> = ArrayList()

    // 当前正在移动的目标点
    var targetAngle: TargetAngle? = null
    /**
     * The observer fills this from trackPoints once the mount direction is read, and clearState
     * empties it.
     */
    val pendingAngles = ConcurrentLinkedQueue<TargetAngle>()
    // 重试次数
    internal var retryCount = 0
    // 跟随模式。如果发生变化，主动退出
    internal var followMode = -1
    // 安装方式
    internal var mountDirection = -1

    override fun setTrackPoints(targetAngles: List<TargetAngle>) {
        // Ignored while running, so the points used by the current run are not replaced mid-run.
        if (running) return
        trackPoints.clear()
        trackPoints.addAll(targetAngles)
    }

    override fun start() {
        // Runs on the caller's thread, so an empty list throws here before any task is posted.
        ensureTrackPoints()
        handler.post(StartMoveTask(this))
    }

    override fun next() {
        handler.post(AngleStepTask(this))
    }

    override fun stop() {
        handler.post(ResetTask(this))
    }

    /**
     * 确保轨迹点不为空
     */
    private fun ensureTrackPoints() {
        if (trackPoints.isEmpty()) {
            throw UnsupportedOperationException("\u672a\u8bbe\u7f6e\u9700\u79fb\u52a8\u5230\u7684\u89d2\u5ea6")
        }
    }

    // 归零完成、已读取安装方式且跟随模式为1时开始移动
    internal fun tryStart() {
        // The observer calls this after each relevant response, so whichever condition is met last
        // triggers the start. settling is cleared first, so later parameter reads take the
        // targeting path.
        if (courseAligned && pitchAligned && mountDirection != -1 && followMode == 1) {
            settling = false
            handler.removeCallbacks(timeoutTask)
            onMoveCallback?.onStart()
            next()
        }
    }

    // 到达目标点
    internal fun onTargetArrived() {
        // Requires a current target. targetAngle is cleared before the callback, so a read
        // arriving afterwards is not treated as a second arrival.
        val tempAngle = targetAngle!!
        targetAngle = null
        // 回调到达
        onMoveCallback?.onArrive(this, tempAngle)
        // 不需要等待时，移动到下一个点
        if (!tempAngle.needWait) next()
    }

    /**
     * 运动结束
     */
    fun finish() {
        // running is cleared first, so sendTargetAngle and the observer's running checks stop
        // acting.
        running = false
        clearState()
        Ble.getInstance().unregisterObserver(responseObserver)
        handler.removeCallbacks(timeoutTask)
        // 复位
        if (resetWhenOver) handler.postDelayed(UpdateTask(this), 500)
    }

    /**
     * 状态清理
     */
    fun clearState() {
        // Restores the -1 values that tryStart and the observer's mount and follow branches test.
        followMode = -1
        mountDirection = -1
        pendingAngles.clear()
        retryCount = 0
        settling = false
        targetAngle = null
        courseAligned = false
        pitchAligned = false
        lastParamValue = null
        unchangedCount = 0
        saturated = false
    }

    /**
     * Created with this mover as owner; finish unregisters this same instance.
     */
    val responseObserver = GimbalResponseObserver(this, device)

    val timeoutTask: Runnable = InitTimeoutTask(this)

    // 发送目标角度
    fun sendTargetAngle() {
        if (!running) return
        val sysParamRequestBuilder = communicator.obtainSysParamRequestBuilder()
        val request = if (targetAngle!!.axis == Axis.COURSE ){
            // Degrees are sent in hundredths, e.g. 45 becomes 4500, the same scale the observer
            // divides by 100.
            val value = targetAngle!!.angle * 100
            SysParamSetRequest(
                79, COURSE_PARAM_ID, value
            )
        }else if (targetAngle!!.axis == Axis.PITCH ){
            val value = targetAngle!!.angle * 100
            SysParamSetRequest(
                79, PITCH_PARAM_ID, value
            )
        }else return
        sysParamRequestBuilder.setRequest(request)
        sysParamRequestBuilder.buildAndExecute()
    }

    // 设置复位参数
    fun reset(){
        val requestBuilder = communicator.obtainGeneralRequestBuilder()
        requestBuilder.addRequest(
            SetRequest(55, 2)
        )
        // The set request is sent twice, since no response is expected.
        requestBuilder.setNoResponseCmdSendTimes(2)
        requestBuilder.buildAndExecSet()
    }

}
