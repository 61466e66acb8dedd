/*
 * Drives the device through a list of target angles one at a time. start() sends a reset, then
 * waits for a mode-0 event or 2500 ms before startTracking() copies trackPoints into
 * pendingTargets. next() takes one target and sendCurrentAngle() sends it; AngleSetCallback
 * handles the send result and starts retryTask, and AutoMoveEventObserver handles the replies and
 * calls next() after an arrival. State changes mostly run on the main-looper handler, and each
 * stop path here goes through stopTracking(), which unregisters the observer, cancels both timers
 * and clears the counters.
 */
package app.ble.joystick

import com.telnevia.ble.extensions.joystick.OnMoveCallback
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.joystick.AutoMoveController
import com.telnevia.ble.extensions.joystick.TargetAngle
import com.telnevia.ble.request.SetRequest
import com.snail.easyble.core.Ble
import java.util.concurrent.ConcurrentLinkedQueue

class AutoMoveControllerImpl2(device: BleDevice) : BaseDeviceController(device),
    AutoMoveController {

    companion object {
        /**
         * Milliseconds to wait for a reply after a successful send before retryTask resends.
         */
        const val replyTimeout = 8000L
    }

    private var callback: AutoMoveController.Callback? = null

    /**
     * The target whose reply is awaited. It is null between targets and after an arrival, which
     * turns sendCurrentAngle() and reply handling into no-ops.
     */
    var currentTarget: TargetAngle? = null
    var active: Boolean = false
    /**
     * Three consecutive-failure counters, one per failure kind: setFailures for failed sends,
     * pendingAcks for reply timeouts and rotateFailures for nonzero results. Each one stops the
     * run when it reaches 3.
     */
    var setFailures: Int = 0
    var pendingAcks: Int = 0
    var rotateFailures: Int = 0

    /**
     * The caller's list, kept across runs; each start copies it into pendingTargets, so this list
     * is not consumed.
     */
    val trackPoints: ArrayList<TargetAngle> = ArrayList()
    val pendingTargets: ConcurrentLinkedQueue<TargetAngle> = ConcurrentLinkedQueue()
    private var resetWhenOver: Boolean = true

    /**
     * True from start() until startTracking() or stopTracking(). Whichever of timeoutTask and the
     * mode-0 event runs second finds it false and does nothing.
     */
    var pendingStart: Boolean = false

    /**
     * Fallback for start(): if no mode-0 event arrives within 2500 ms, tracking starts anyway.
     */
    val timeoutTask: Runnable
    val responseObserver: AutoMoveEventObserver
    val retryTask: Runnable

    init {
        //region 启动时的定时器
        timeoutTask = Runnable {
            startTracking()
        }
        //endregion

        //region 响应监听
        responseObserver = AutoMoveEventObserver(this, device)
        //endregion

        //region 超时检测
        retryTask = Runnable {
            // Trace: the first timeout gives 1 and resends, the second gives 2 and resends, and
            // the third gives 3 and stops, so three unanswered sends end the run.
            ++pendingAcks
            Ble.instance.logger.handleLog(3, "pendingAcks: $pendingAcks", 0, "FeiyuBleLib")
            if (pendingAcks < 3) {
                sendCurrentAngle()
            } else {
                stopTracking()
                onMoveCallback?.onError(
                    OnMoveCallback.ERROR_TIMEOUT,
                    "连续三次收不到响应，直接中断"
                )
                Ble.instance.logger.handleLog(6, "连续三次收不到响应，直接中断", 0, "FeiyuBleLib")
            }
        }
        //endregion
    }

    override var onMoveCallback: AutoMoveController.Callback?
        get() = this.callback
        set(callback) {
            this.callback = callback
        }

    /**
     * Counts as running during the 2.5 s wait before tracking begins, not only while moving.
     */
    override val isRunning: Boolean get() = this.active || this.pendingStart

    override fun next() {
        handler.post(Runnable {
            // A next() posted before a stop finds active false and returns.
            if (!active) return@Runnable
            // An empty queue means every point was reached: tracking stops, then onFinish.
            if (pendingTargets.isEmpty()) { // 到点了
                stopTracking()
                onMoveCallback?.onFinish()
                return@Runnable
            }

            currentTarget = pendingTargets.poll()
            // The counters restart for each target, so send or reply failures on one point don't
            // count toward the next.
            setFailures = 0
            pendingAcks = 0

            sendCurrentAngle()
        })
    }

    override fun setResetWhenOver(reset: Boolean) {
        this.resetWhenOver = reset
    }

    /**
     * Replaces the list only while no run is active; calls made during a run are dropped.
     */
    override fun setTrackPoints(targetAngles: List<TargetAngle>) {
        if (!this.active) {
            this.trackPoints.clear()
            this.trackPoints.addAll(targetAngles)
        }
    }

    override fun start() {
        // Checked synchronously, so the caller gets an exception, whereas a missing connection is
        // reported through onError.
        if (this.trackPoints.isEmpty()) {
            throw UnsupportedOperationException("未设置需移动到的角度")
        }

        handler.post(Runnable {
            if (!device.isConnected) {
                onMoveCallback?.onError(0, "设备未连接")
                Ble.instance.logger.handleLog(6, "设备未连接", 0, "FeiyuBleLib")
                return@Runnable
            }
            // A second start while a run is going or pending is ignored.
            if (active || pendingStart) return@Runnable
            // Clears the queue and counters left by a previous run before the observer is
            // registered again.
            resetState()
            Ble.instance.registerObserver(responseObserver)
            // Sends request 55 with value 2, the same one stopTracking() sends when resetWhenOver
            // is set.
            reset()

            pendingStart = true
            // startTracking() removes this task if the mode-0 event comes first.
            handler.postDelayed(timeoutTask, 2500)
        })
    }

    override fun stop() {
        handler.post(Runnable {
            stopTracking()
        })
    }

    fun startTracking() {
        // This guard lets only the first of timeoutTask and the mode-0 event begin the run.
        if (pendingStart) {
            onMoveCallback?.onStart()
            pendingTargets.addAll(trackPoints)
            handler.removeCallbacks(timeoutTask)
            pendingStart = false
            active = true
            next()
        }
    }

    fun stopTracking() {
        Ble.instance.unregisterObserver(responseObserver)
        // 取消等待中的重试
        handler.removeCallbacks(retryTask)
        handler.removeCallbacks(timeoutTask)
        active = false
        resetState()
        // When resetWhenOver is true (the default), the reset request goes out 500 ms after
        // stopping.
        if (resetWhenOver) {
            handler.postDelayed(Runnable {
                reset()
            }, 500)
        }
    }

    /**
     * Shared by start() and stopTracking(); it leaves trackPoints and resetWhenOver untouched.
     */
    private fun resetState() {
        pendingTargets.clear()
        currentTarget = null
        active = false
        setFailures = 0
        pendingAcks = 0
        rotateFailures = 0
        pendingStart = false
    }

    fun sendCurrentAngle() {
        val target = currentTarget
        // Returns without sending when no run is active or the current target has already been
        // reached.
        if (!active || target == null) {
            return
        }

        // The value sent is ten times the angle; for example, 45 becomes 450.
        val angle = target.angle * 10

        Ble.instance.logger.handleLog(
            3,
            "设置云台角度  轴：${target.axis.value}, 角度: ${target.angle}",
            0,
            "FeiyuBleLib"
        )
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(
            SetRequest(
                95,
                intArrayOf(target.axis.value, angle)
            )
        )
        // A new callback for each send: its onSuccess starts retryTask and its onFail resends from
        // here.
        builder.setCallback(AngleSetCallback(this))
        builder.buildAndExecSet()
    }

    private fun reset() {
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(SetRequest(55, 2))
        builder.buildAndExecSet()
    }
}
