/*
 * Turns a gimbal's course and pitch axes by requested angles through repeated joystick speed
 * commands. prepare clears state, reads reversal and installation parameters, registers the event
 * observer and arms an 8-second timeout. The controller is ready once InitCallback has filled the
 * reversal flags and installation method and the observer has seen follow mode 1. move then starts
 * a HandlerThread whose MoveTickHandler calls onSendCommand every 50 ms. Meanwhile
 * ResponseEventObserver, fed by device events, adds up turned angles, slows and fixes axes, and
 * ends the run; all of them share the internal fields below, and move, prepare, reset and stop are
 * @Synchronized on the controller.
 */
package app.ble.joystick

import com.telnevia.ble.extensions.joystick.OnMoveCallback
import android.os.Handler
import android.os.HandlerThread
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.joystick.SingleTimeMoveController
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest
import com.snail.easyble.core.Ble
import kotlin.math.abs

/**
 * 角度摇杆控制器 —— 实现 [SingleTimeMoveController]，让云台航向、俯仰单次转过给定角度。
 */
class AngleJoystickController(device: BleDevice) : BaseDeviceController(device), SingleTimeMoveController {

    /** prepare 就绪后的回调 */
    private var completion: (() -> Unit)? = null

    /** 此摇杆对象内部事件监听 */
    private val observer = ResponseEventObserver(this, device)

    /** prepare 超时任务 */
    private val initTimeoutTask: Runnable = InitFailTask(this)

    /** 单次移动线程的任务处理 */
    private val messageCallback: Handler.Callback = MoveTickHandler(this)

    /** 移动回调, null = 未设置 */
    private var moveCallback: SingleTimeMoveController.Callback? = null

    // ==================== 移动控制状态 ====================
    /** 各轴速度, 0、1 = 航向、俯仰 */
    internal val speeds: IntArray = IntArray(2)

    /** 安装方式, -1 = 未读取 */
    internal var installationMethod = -1

    /** 每轴累计转过的角度 */
    internal val accumulatedSteps = IntArray(2)

    /** 上次读到的限位参数值 */
    internal var lastLimitValue = Float.MAX_VALUE

    /** 跟随模式, -1 = 未知 */
    internal var followMode = -1

    /** 移动目标角度(航向、俯仰) */
    internal class AngleTarget(var course: Int, var pitch: Int)

    /**
     * Set by move and cleared only through resetMoveState; prepare returns at once while it is
     * true, and the observer ignores gimbal-state events unless it or waitingInit is set.
     */
    internal var running = false
    /**
     * Both stay null until InitCallback reads the device cache; true flips the sign of that axis's
     * speed in onSendCommand, and both being non-null is part of readiness.
     */
    internal var courseReversed: Boolean? = null
    internal var pitchReversed: Boolean? = null
    /**
     * Created for each run in move; stop quits the thread and drops its pending messages.
     */
    private var moveThread: HandlerThread? = null
    private var moveHandler: Handler? = null
    /**
     * Latest course and pitch angles from gimbal-state events; allocated on the first such event
     * and left untouched by resetMoveState.
     */
    internal var currentAngles: FloatArray? = null
    /**
     * Angles at the previous progress step; null means the next gimbal-state sample only becomes
     * the baseline.
     */
    internal var lastAngles: FloatArray? = null
    /**
     * Once true, onSendCommand sends 0 for that axis; set when the axis target is 0 or when the
     * observer judges the axis has arrived.
     */
    internal var courseFixed = false
    internal var pitchFixed = false
    /**
     * Replaced on every move call, even while running, so a new call redirects the current run
     * without resetting speeds, fixed flags or accumulated steps.
     */
    internal var target: AngleTarget? = null

    /** 是否已发过第一帧摇杆指令 */
    internal var ticking = false

    /** 限位值连续近似不变的次数及开始时间 */
    internal var stableCount = 0
    /**
     * Time of the first reading in the current stable streak of parameter 171.
     */
    internal var stableSince = 0L

    /**
     * Time parameter 171 was last requested; the observer asks again only after 350 ms.
     */
    internal var lastSendTime = 0L

    /**
     * True from prepare until completeInit, stop or the timeout; it also lets the observer handle
     * cancel and gimbal-state events before any move starts.
     */
    internal var waitingInit = false

    /**
     * Because the first branch is checked first, raw 150 with 3 degrees left gives 100, not 60;
     * the result is stored back into speeds, so the next update (100, still within 5) drops it to
     * 60.
     */
    internal fun clampSpeed(raw: Int, remaining: Int): Int {
        // 距目标近时限速: 剩 10 度内不超过 100, 否则剩 5 度内不超过 60
        return when {
            remaining <= 10 && raw > 100 -> 100
            remaining <= 5 && raw > 60 -> 60
            else -> raw
        }
    }

    /**
     * Example: last 170, current -175 gives a raw gap of 345, above 180, so the result is 360 -
     * 345 = 15. The result is always a magnitude, so direction is lost and both arrays must
     * already be set.
     */
    internal fun computeAngleDelta(isCourse: Boolean): Int {
        val idx = if (isCourse) 0 else 1
        val last = lastAngles!![idx]; val cur = currentAngles!![idx]
        // 跨 ±180 度时取短路径
        return if (abs(last - cur) > 180) {
            360 - abs(last - cur).toInt()
        } else {
            abs(last.toInt() - cur.toInt())
        }
    }

    /**
     * Speed 80 with a target of -30 gives -80; a 0 target gives 0 whatever the speed.
     */
    private fun signedSpeed(isCourse: Boolean, angle: Int): Int {
        val s = if (isCourse) speeds[0] else speeds[1]
        return when { angle != 0 -> if (angle > 0) s else -s; else -> 0 }
    }

    /**
     * 就绪: courseReversed/pitchReversed 不为 null、installationMethod 已读取、且 followMode == 1
     */
    private fun isReadyToMove(): Boolean {
        // followMode can only become 1 through a gimbal-state event, while the other three come
        // from InitCallback, so readiness needs both the read reply and an event.
        return courseReversed != null && pitchReversed != null
            && installationMethod != -1 && followMode == MODE_FOLLOW
    }

    /** 等待中且已就绪时结束初始化, 触发 completion 回调 */
    internal fun completeInit() {
        // Returning early leaves the timeout armed; since waitingInit is cleared before completion
        // runs, each prepare fires its callback at most once.
        if (!waitingInit || !isReadyToMove()) return
        waitingInit = false
        handler.removeCallbacks(initTimeoutTask)
        completion?.invoke()
    }

    /**
     * Returns readiness fields to their not-read values, so readiness must be built again; speeds,
     * accumulatedSteps, currentAngles, stableSince and lastSendTime keep their values.
     */
    private fun resetMoveState() {
        running = false; target = null; ticking = false; followMode = -1
        courseReversed = null; pitchReversed = null; lastAngles = null; installationMethod = -1
        courseFixed = false; pitchFixed = false; waitingInit = false; lastLimitValue = Float.MAX_VALUE
        stableCount = 0
        completion = null
    }

    // ==================== SingleTimeMoveController 接口 ====================

    override var onMoveCallback: SingleTimeMoveController.Callback?
        get() = moveCallback
        set(callback) { moveCallback = callback }

    /** 单次移动是否进行中 */
    override val isRunning: Boolean get() = running

    /**
     * 按给定初始速度让航向、俯仰各自转过给定角度; 角度为 0 的轴不动。未就绪时停止并报错。
     */
    @Synchronized
    override fun move(initialSpeed: Int, course: Int, pitch: Int) {
        // stop clears any partial state, and the error is posted to handler, so it reaches the
        // callback only after this method returns.
        if (!isReadyToMove()) {
            stop()
            handler.post { moveCallback?.onError(OnMoveCallback.ERROR_MOVE_FAIL, "云台未准备就绪") }
            return
        }
        target = AngleTarget(course, pitch)
        // A second move while running only swaps the target; the thread and the current speeds
        // stay.
        if (!running) {
            running = true
            // 两轴都用速度的绝对值, 方向由目标角度决定
            speeds[0] = abs(initialSpeed); speeds[1] = abs(initialSpeed)
            // A zero-angle axis is fixed from the start; with both zero the first tick sends 0, 0
            // and the run finishes on the second gimbal-state sample after it.
            if (course == 0) courseFixed = true
            if (pitch == 0) pitchFixed = true
            moveThread = HandlerThread("angle_control").also { it.start() }
            moveHandler = Handler(moveThread!!.looper, messageCallback).also {
                // Stored before the first tick is sent: that tick, on the move thread, schedules
                // the next one through moveHandler.
                moveHandler = it
                it.sendEmptyMessage(CMD_SEND)
            }
        }
    }

    /**
     * 读取所需参数并等待就绪, 就绪后调用 callback
     */
    @Synchronized
    override fun prepare(callback: () -> Unit) {
        // While a move runs, prepare does nothing and the callback is never called.
        if (running) return
        resetMoveState()
        waitingInit = true
        // Stored before any request goes out, so a quick reply that reaches completeInit already
        // finds it.
        completion = callback

        val builder = communicator.obtainGeneralRequestBuilder()
        // Which reads are sent depends on protocolType; parameter 25 is read in both cases.
        if (device.product.protocolType == 0) {
            builder.addRequest(GetRequest(28))
        } else {
            builder.addRequest(GetRequest(5))
            builder.addRequest(GetRequest(4))
        }
        builder.addRequest(GetRequest(25))
        builder.setCallback(InitCallback(this))
        builder.buildAndExecGet()

        // Registered here because followMode, needed for readiness, arrives only through this
        // observer's gimbal-state events.
        Ble.instance.registerObserver(observer)
        val setBuilder = communicator.obtainGeneralRequestBuilder()
        setBuilder.addRequest(SetRequest(54, 1))
        setBuilder.buildAndExecSet()

        // If readiness has not come within 8000 ms, InitFailTask stops and reports error 7;
        // completeInit, stop and the first tick each remove it.
        handler.postDelayed(initTimeoutTask, INIT_TIMEOUT_MS)
    }

    /**
     * 停止移动并让云台复位
     */
    @Synchronized
    override fun reset() {
        // stop first ends the tick loop and clears state before this set request is built.
        stop()
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(SetRequest(55, 2))
        builder.setNoResponseCmdSendTimes(2)
        builder.buildAndExecSet()
    }

    /** 停止移动, 清空状态, 注销监听并结束移动线程 */
    @Synchronized
    override fun stop() {
        // State is cleared first, so a later tick on the move thread finds target null and stops
        // rescheduling.
        resetMoveState()
        Ble.instance.unregisterObserver(observer)
        moveHandler?.removeCallbacksAndMessages(null)
        handler.removeCallbacks(initTimeoutTask)
        moveThread?.quit()
        moveThread = null
    }

    /**
     * 移动线程每帧发送摇杆速度, 没有目标时返回 false
     */
    internal fun onSendCommand(): Boolean {
        // Reads target without the lock first and takes the lock only when it is null; a null
        // target ends the loop because nothing is rescheduled.
        val moveTarget = target ?: synchronized(this) { target } ?: return false
        val rawSpeedX = signedSpeed(true, moveTarget.course)
        val rawSpeedY = signedSpeed(false, moveTarget.pitch)
        // Reversal is applied after signing: course -30 at speed 80 gives -80, and with
        // courseReversed true it becomes 80.
        val speedX = if (courseReversed == true) -rawSpeedX else rawSpeedX
        val speedY = if (pitchReversed == true) -rawSpeedY else rawSpeedY
        val actualX = if (courseFixed) 0 else speedX
        val actualY = if (pitchFixed) 0 else speedY
        communicator.pushRequester.controlJoystick(false, actualX, actualY)
        // Runs once per run, since ticking stays true until resetMoveState.
        if (!ticking) {
            // 首帧时取消初始化超时
            handler.removeCallbacks(initTimeoutTask)
            // Reported only if the move still runs when the post arrives, so never after a stop.
            handler.post { synchronized(this) { if (running) moveCallback?.onStart() } }
        }
        ticking = true
        // Rescheduling itself every 50 ms keeps commands flowing until target is cleared or stop
        // removes the messages.
        moveHandler?.sendEmptyMessageDelayed(CMD_SEND, SEND_CYCLE.toLong())
        return true
    }

    // ==================== 内部子 class ====================

    /** prepare 超时兜底任务类 */
    private class InitFailTask(
        private val controller: AngleJoystickController
    ) : Runnable {
        /**
         * Runs on handler; does nothing if readiness was reached or waiting already ended,
         * otherwise it stops and reports error 7.
         */
        override fun run() {
            if (controller.waitingInit && !controller.isReadyToMove()) {
                controller.stop()
                controller.onMoveCallback?.onError(7, "初始化失败，读取必须参数超时")
            }
        }
    }

    /**
     * The HARD_LIMIT constants drive the observer's parameter-171 check, and CMD_SEND is the only
     * message MoveTickHandler acts on.
     */
    companion object {
        /** 就绪所需的跟随模式 */
        const val MODE_FOLLOW = 1

        /** 摇杆指令发送间隔(ms) */
        private const val SEND_CYCLE = 50

        /** prepare 等待就绪的超时(ms) */
        private const val INIT_TIMEOUT_MS = 8000L

        /** 限位值连续近似不变的次数门限 */
        internal const val HARD_LIMIT_STABLE_COUNT = 5

        /** 限位值近似不变的持续时间门限(ms) */
        internal const val HARD_LIMIT_STABLE_MS = 2500L

        /** 移动线程发送摇杆指令的消息 */
        internal const val CMD_SEND = 1
    }
}
