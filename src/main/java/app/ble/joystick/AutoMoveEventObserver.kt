/*
 * Turns device replies into controller state while a run's observer is registered. A reply to
 * request 95 for the current target's axis either marks an arrival or counts a rotation failure
 * and resends, stopping the run with error 6 on the third failure in a row. An arrival calls
 * onArrive (or onStart for default targets) and then next(), unless the target needs waiting. A
 * response with id 99 cancels an active run in mode 1 or begins a pending one in mode 0.
 */
package app.ble.joystick

import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble

class AutoMoveEventObserver(val owner: AutoMoveControllerImpl2, val device: BleDevice) :
    SimpleBleEventObserver() {

    @InvokeThread(RunOn.MAIN)
    override fun onResponseEvent(resp: ResponseEvent) {
        // Replies for other devices are ignored, because the observer is registered with
        // Ble.instance rather than with one device.
        if (device != resp.device) return
        when (resp.reqRespId) {
            95 -> {
                if (resp.respType != 0) return

                if (!owner.active) return
                val target = owner.currentTarget ?: return

                // data[0] is the axis echoed back and data[1] is the result code, where 0 takes
                // the arrival branch.
                val data = resp.data as IntArray
                if (data[0] != target.axis.value) {
                    // 返回的轴不匹配
                    return
                }

                //region 已到达目标点
                owner.handler.removeCallbacks(owner.retryTask)
                owner.pendingAcks = 0
                // Both branches start with the timeout cancelled and pendingAcks cleared; a resend
                // starts the timeout again through AngleSetCallback.onSuccess.
                if (data[1] == 0) {
                    owner.rotateFailures = 0
                    owner.currentTarget = null // 已到该点，将目标点置空
                    if (target.isDefault) {
                        owner.onMoveCallback?.onStart()
                    } else {
                        owner.onMoveCallback?.onArrive(owner, target)
                    }

                    // A needWait target leaves the run paused until the caller calls next().
                    if (!target.needWait) {
                        // 不需要等待，直接移动至下一点
                        owner.next()
                    }
                } else {
                    ++owner.rotateFailures
                    // Only a zero result or a new run clears this count, so nonzero, nonzero,
                    // zero, nonzero leaves it at 1.
                    if (owner.rotateFailures >= 3) {
                        // 连续三次旋转失败
                        owner.stopTracking()
                        owner.onMoveCallback?.onError(
                            6,
                            "旋转失败：${data[1]}"
                        )
                        Ble.instance.logger.handleLog(6, "旋转失败", 0, "FeiyuBleLib")
                    } else {
                        owner.sendCurrentAngle()
                    }
                }
                //endregion
            }
            99 -> {
                // startTracking() acts only while a start is pending, so mode 0 at other times has
                // no effect; modes other than 0 and 1 do nothing.
                val mode = resp.data as Int
                if (mode == 1) {
                    // 自由移动，停止跟随
                    if (owner.active) {
                        owner.stopTracking()
                        owner.onMoveCallback?.onCancel()
                    }
                } else if (mode == 0) {
                    // 启动自动移动
                    owner.startTracking()
                }
            }
        }
    }
}
