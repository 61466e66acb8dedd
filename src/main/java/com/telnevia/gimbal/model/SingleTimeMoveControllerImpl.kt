/*
 * Drives a gimbal through a two-stage move: an AutoMoveController first turns the course axis to a
 * starting angle, then a SingleTimeMoveController runs a move with the given speed, course and
 * pitch. move() lazily builds both controllers from BleManager's active device, stores the latest
 * parameters in the pending fields and starts the auto move. The auto move's finish or error
 * callback hands off to startMove, which runs on the main looper after a delay. Every event from
 * the single-time controller is forwarded to the registered callback, but the auto move forwards
 * only cancel, so setCallback should come before move for any event to reach a listener.
 */
package com.telnevia.gimbal.model

import android.os.Handler
import android.os.Looper
import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.Axis
import com.telnevia.ble.extensions.joystick.AutoMoveController
import com.telnevia.ble.extensions.joystick.SingleTimeMoveController
import com.telnevia.ble.extensions.joystick.TargetAngle
import com.telnevia.ble.factory.ControllerFactory
import com.telnevia.router.gimbal.ISingleTimeMoveController
import com.snail.commons.utils.Logger

class SingleTimeMoveControllerImpl : ISingleTimeMoveController, TagProvider {

    /**
     * Bound to the main looper, so the delayed single-time move always runs on the main thread,
     * whichever thread called move().
     */
    private val handler = Handler(Looper.getMainLooper())
    private val controllerFactory = ControllerFactory()

    /**
     * Built once by initialize() and then reused for every later move; startMove relies on it
     * being non-null.
     */
    private var controller: SingleTimeMoveController? = null
    private var moveController: AutoMoveController? = null
    private var callback: ISingleTimeMoveController.Callback? = null
    /**
     * Written by move() and read later by the auto move callbacks; all three stay 0 until the
     * first move().
     */
    private var pendingSpeed = 0
    private var pendingCourse = 0
    private var pendingPitch = 0

    override fun setCallback(callback: ISingleTimeMoveController.Callback) {
        this.callback = callback
    }

    /**
     * Stops the auto move first so that its callbacks cannot start a new single-time move after
     * the reset.
     */
    override fun reset() {
        Logger.e(logTag(), "reset")
        moveController?.stop()
        controller?.reset()
        controller?.reset()
    }

    override fun stop() {
        Logger.e(logTag(), "stop")
        moveController?.stop()
        controller?.stop()
    }

    override fun move(startingAngle: Int, speed: Int, course: Int, pitch: Int) {
        // Tries initialize() unlocked, then once more under the lock; the move is abandoned only
        // when both attempts fail, which happens only while there is no active device and no
        // controller has been built yet.
        if (!initialize() && !synchronized(this) { initialize() }) {
            callback?.onError(0, "\u521d\u59cb\u5316\u5931\u8d25")
            return
        }
        // The auto move controller is built once and reused. Its callbacks read the speed,
        // course and pitch stored by the latest call.
        pendingSpeed = speed
        pendingCourse = course
        pendingPitch = pitch
        if (moveController == null) {
            val device =
                BleManager.instance.activeDevice ?: kotlin.run {
                    callback?.onError(0, "\u8bbe\u5907\u672a\u8fde\u63a5")
                    return
                }
            // Bound to the device that is active at first use; later moves keep using this
            // instance even if the active device changes.
            val moveController = controllerFactory.obtainAutoMoveController(device)
            this.moveController = moveController
            moveController.setResetWhenOver(false)
            moveController.onMoveCallback = object : AutoMoveController.Callback {
                override fun onStart() {
                    Logger.e(logTag(), "AutoMoveController onStart")
                }

                // Reaching the starting angle hands off to the single-time move with the latest
                // speed, course and pitch.
                override fun onFinish() {
                    Logger.e(logTag(), "AutoMoveController onFinish")
                    startMove(pendingSpeed, pendingCourse, pendingPitch)
                }

                override fun onArrive(controller: AutoMoveController, angle: TargetAngle) {}

                override fun onCancel() {
                    Logger.e(logTag(), "AutoMoveController onCancel")
                    callback?.onCancel()
                }

                // A failed turn to the starting angle still goes on to the single-time move, from
                // wherever the gimbal stopped.
                override fun onError(code: Int, msg: String) {
                    Logger.e(logTag(), "AutoMoveController onError: $msg")
                    startMove(pendingSpeed, pendingCourse, pendingPitch)
                }
            }
        }
        // A single track point on the course axis, for example startingAngle 90 gives one
        // TargetAngle(COURSE, 90); the pitch is not set in this stage.
        moveController?.setTrackPoints(listOf(TargetAngle(Axis.COURSE, startingAngle)))
        moveController?.start()
    }


    /**
     * Waits 300 ms, stops any single-time move still running, and issues move only inside
     * prepare's completion block. The !! calls hold because move() reaches this path only after
     * initialize() has stored the controller.
     */
    private fun startMove(speed: Int, course: Int, pitch: Int) {
        handler.postDelayed({
            if (controller!!.isRunning) controller!!.stop()
            controller!!.prepare {
                Logger.e(logTag(), "move")
                controller!!.move(speed, course, pitch)
            }
        }, 300)
    }

    /**
     * Returns false only when the controller does not exist yet and no device is active; once the
     * controller is built, it returns true without checking the device again.
     */
    private fun initialize(): Boolean {
        if (controller == null) {
            val device =
                BleManager.instance.activeDevice ?: kotlin.run {
                    callback?.onError(0, "\u8bbe\u5907\u672a\u8fde\u63a5")
                    return false
                }
            val controller = controllerFactory.obtainSingleTimeMoveController(device)
            this.controller = controller
            // Each event is logged, then passed unchanged to the external callback, so onProgress
            // reports the course and pitch exactly as the controller gives them.
            controller.onMoveCallback = object : SingleTimeMoveController.Callback {
                override fun onStart() {
                    Logger.e(logTag(), "controller onStart")
                    callback?.onStart()
                }

                override fun onFinish() {
                    Logger.e(logTag(), "controller onFinish")
                    callback?.onFinish()
                }

                override fun onProgress(course: Int, pitch: Int) {
                    Logger.e(logTag(), "controller onProgress  cou:$course,pit:$pitch")
                    callback?.onProgress(course, pitch)
                }

                override fun onCancel() {
                    Logger.e(logTag(), "controller onCancel")
                    callback?.onCancel()
                }

                override fun onError(code: Int, msg: String) {
                    Logger.e(logTag(), "controller onError :$msg")
                    callback?.onError(code, msg)
                }
            }
        }
        return true
    }
}
