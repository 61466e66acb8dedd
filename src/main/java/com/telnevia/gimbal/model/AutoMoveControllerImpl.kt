/*
 * Adapts the BLE auto-move controller to IAutoMoveController. Track points queue up in points, and
 * start obtains a controller for the active device and hands it those points. The controller's
 * callbacks are relayed to whatever callback is set. Points should be added before start, and next
 * and stop do nothing until a start has obtained a controller.
 */
package com.telnevia.gimbal.model

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.Axis
import com.telnevia.ble.extensions.joystick.AutoMoveController
import com.telnevia.ble.extensions.joystick.TargetAngle
import com.telnevia.ble.factory.ControllerFactory
import com.telnevia.router.gimbal.IAutoMoveController

class AutoMoveControllerImpl : IAutoMoveController {

    private val points = ArrayList<TargetAngle>()
    private var controller: AutoMoveController? = null
    private var callback: IAutoMoveController.Callback? = null

    /**
     * [axis] 轴的值，未匹配 course 或 pitch 时按 roll 处理
     */
    override fun addTrackPoints(axis: Int, angle: Int, needWait: Boolean) {
        val resultAxis = when (axis) {
            Axis.COURSE.value -> Axis.COURSE
            Axis.PITCH.value -> Axis.PITCH
            Axis.ROLL.value -> Axis.ROLL
            else -> Axis.ROLL
        }
        // Points keep insertion order and duplicates are kept; clearPoints is the only way to
        // remove them.
        points.add(TargetAngle(resultAxis, angle, needWait))
    }

    override fun clearPoints() {
        points.clear()
    }

    override fun start() {
        // The controller is created once, so later starts reuse the one built for the device that
        // was active at the first successful start.
        if (controller == null) {
            controller = BleManager.instance.activeDevice?.let {
                ControllerFactory().obtainAutoMoveController(it).also { surpportedController ->
                    surpportedController.onMoveCallback = object : AutoMoveController.Callback {
                        override fun onError(code: Int, msg: String) {
                            callback?.onError(code, msg)
                        }

                        override fun onArrive(controller: AutoMoveController, angle: TargetAngle) {
                            callback?.onArrive(angle.needWait, angle.axis.value,  angle.angle)
                        }

                        override fun onCancel() {
                            callback?.onCancel()
                        }

                        override fun onFinish() {
                            callback?.onFinish()
                        }

                        override fun onStart() {
                            callback?.onStart()
                        }

                    }
                }
            } ?: run {
                // With no active device, start reports error 0 and returns, leaving controller
                // null so a later start tries again.
                callback?.onError(0, "设备未连接")
                return
            }
        }
        // The same points list is passed on every start, so points added or cleared between starts
        // apply on the next one.
        controller!!.setTrackPoints(this.points)
        controller!!.start()
    }

    override fun next() {
        controller?.next()
    }

    override fun stop() {
        controller?.stop()
    }

    override fun setCallback(callback: IAutoMoveController.Callback) {
        this.callback = callback
    }
}
