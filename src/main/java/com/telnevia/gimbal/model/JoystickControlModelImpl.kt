/*
 * Turns joystick input into a repeated stream of speed commands. move stores the latest roll flag,
 * angle and radii and calls start, which submits this Runnable to a cached pool when no loop is
 * flagged as running. run then calls sendJoystickData every 70 ms until stop, pause, or 10 s pass
 * without a move. sendJoystickData maps the angle to a direction through getDirection, scales
 * moveRadius to a signed speed per axis and pushes it through the device's communicator.
 */
package com.telnevia.gimbal.model

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.Communicator
import com.telnevia.ble.request.SetRequest

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class JoystickControlModelImpl(private val device: BleDevice): JoystickControlModel, Runnable {
    companion object {
        const val DIRECTION_MIDDLE = 0
        const val DIRECTION_TOP = 1
        const val DIRECTION_RIGHT = 2
        const val DIRECTION_BOTTOM = 3
        const val DIRECTION_LEFT = 4
        const val DIRECTION_TOP_LEFT = 5
        const val DIRECTION_TOP_RIGHT = 6
        const val DIRECTION_BOTTOM_LEFT = 7
        const val DIRECTION_BOTTOM_RIGHT = 8

        @Suppress("SameParameterValue")
        fun getDirection(degree: Int, thresholdDegree: Int): Int {
            var dir = DIRECTION_RIGHT
            if (degree > thresholdDegree && degree <= (90 - thresholdDegree))
                dir =
                    DIRECTION_TOP_RIGHT
            else if (degree > (90 - thresholdDegree) && degree <= (90 + thresholdDegree))
                dir =
                    DIRECTION_TOP
            else if (degree > (90 + thresholdDegree) && degree <= (180 - thresholdDegree))
                dir =
                    DIRECTION_TOP_LEFT
            else if (degree > (180 - thresholdDegree) && degree <= (180 + thresholdDegree))
                dir =
                    DIRECTION_LEFT
            else if (degree > (180 + thresholdDegree) && degree <= (270 - thresholdDegree))
                dir =
                    DIRECTION_BOTTOM_LEFT
            else if (degree > (270 - thresholdDegree) && degree <= (270 + thresholdDegree))
                dir =
                    DIRECTION_BOTTOM
            else if (degree > (270 + thresholdDegree) && degree <= (360 - thresholdDegree))
                dir =
                    DIRECTION_BOTTOM_RIGHT
            else if (degree > 360)
                dir =
                    DIRECTION_MIDDLE
            return dir
        }

        /**
         * atan2 gives -180..180 degrees, adding 360 makes that positive, toInt truncates and the
         * modulo folds the result into 0..359. For dx -1 and dy 0: 180 + 360 = 540, and 540 % 360
         * = 180.
         */
        fun getDegree(dx: Float, dy: Float): Int {
            var degree = (Math.toDegrees(Math.atan2(dy.toDouble(), dx.toDouble())) + 360).toInt()
            degree %= 360
            return degree
        }
    }

    /**
     * start submits a new task only while executorRunning is false.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val communicator: Communicator = BleManager.instance.getCommunicator(device)

    private var isControlRoll = false
    private var degree = 0
    private var moveRadius = 0
    private var totalRadius = 0
    private var lastActionTime: Long = 0
    @Volatile
    private var executorRunning: Boolean = false
    private var count = 0

    /**
     * Once stop sets this, start returns immediately for the rest of this object's life.
     */
    private var isStopped = false
    private var isPaused = false

    init {
        // lastActionTime is still 0 here, so the loop's first check sees more than 10 s elapsed
        // and ends before sending; sending begins once move supplies a timestamp.
        if (device.product.protocolType == 0) {
            start()
        }
    }

    override fun setToInitialPosition() {
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(SetRequest(55, 2))
        builder.buildAndExecSet()

        if (device.product.protocolType == 0) {
            start()
        }
    }

    override fun start() {
        if (isStopped) return

        isPaused = false
        // This check-and-set shares the monitor with run's exit check. A loop that is about to
        // exit therefore clears the flag before start reads it, and new input still gets a loop.
        synchronized(this@JoystickControlModelImpl) {
            if (!executorRunning) {
                executorRunning = true
                executor.execute(this)
            }
        }
    }

    override fun stop() {
        isStopped = true
    }

    override fun pause() {
        isPaused = true
    }

    /**
     * The inputs are stored before start, so the loop uses them on its next tick. Each call also
     * resets the 10 s idle timer and clears a pause.
     */
    override fun move(roll: Boolean, degree: Int, moveRadius: Int, totalRadius: Int) {
        isControlRoll = roll
        this.degree = degree
        this.moveRadius = moveRadius
        this.totalRadius = totalRadius
        this.lastActionTime = System.currentTimeMillis()

        start()
    }

    override fun run() {
        try {
            while (true) {
                synchronized(this@JoystickControlModelImpl) {
                    if (isStopped || isPaused || System.currentTimeMillis() - lastActionTime > 10_000) {
                        executorRunning = false
                        return
                    }
                }

                sendJoystickData()
                Thread.sleep(70)
            }
        } catch (ex: InterruptedException) {
            ex.printStackTrace()
        } finally {
            // Also runs when sleep is interrupted, so a later start can submit a new loop.
            executorRunning = false
        }
    }

    private fun sendJoystickData() {
        val maxSpeed = if (device.product.protocolType == 0) 700 else 450
        val direction = getDirection(degree, 30)

        // Up and right are positive. Diagonal directions set both axes to the full moveRadius, and
        // DIRECTION_MIDDLE sets both to 0.
        val verticalRadius = when (direction) {
            DIRECTION_TOP,
            DIRECTION_TOP_LEFT,
            DIRECTION_TOP_RIGHT -> {
                moveRadius
            }
            DIRECTION_BOTTOM,
            DIRECTION_BOTTOM_LEFT,
            DIRECTION_BOTTOM_RIGHT -> {
                -moveRadius
            }
            else -> 0
        }
        val horizontalRadius = when (direction) {
            DIRECTION_RIGHT,
            DIRECTION_TOP_RIGHT,
            DIRECTION_BOTTOM_RIGHT -> {
                moveRadius
            }
            DIRECTION_LEFT,
            DIRECTION_TOP_LEFT,
            DIRECTION_BOTTOM_LEFT -> {
                -moveRadius
            }
            else -> 0
        }

        // Multiplying before dividing keeps integer precision, and a totalRadius of 0 gives 0.
        // Example: moveRadius 50, totalRadius 100 and protocolType 0 give 50 * 700 / 100 = 350 on
        // each active axis.
        val vertical = (if (totalRadius == 0) 0 else (verticalRadius * maxSpeed / totalRadius)).toShort()
        val horizontal = (if (totalRadius == 0) 0 else (horizontalRadius * maxSpeed / totalRadius)).toShort()

        // A centred stick is only reported a limited number of times in a row
        if (vertical == 0.toShort() && horizontal == 0.toShort()) {
            // After movement ends, a zero command is still sent on 30 consecutive ticks, about 2.1
            // s at 70 ms. From the 31st tick the command is skipped until a non-zero value resets
            // count.
            if (count < 30) count++
            else {
                return
            }
        } else {
            count = 0
        }

        communicator.pushRequester.controlJoystick(isControlRoll, horizontal.toInt(), vertical.toInt())
    }
}
