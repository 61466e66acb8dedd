/*
 * Handles device events for one controller and is marked @InvokeThread(RunOn.MAIN). Key-state
 * events, code 99 and follow-mode changes cancel a move or a pending prepare. Gimbal-state events
 * latch follow mode for readiness, record angles, add up progress, slow and fix axes, finish the
 * run, and request parameter 171 every 350 ms. Replies for that parameter feed a stability count
 * that ends the run with error 3 once the value stops changing.
 */
package app.ble.joystick

import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.GimbalParam
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.data.KeyState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.SysParamGetRequest
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import kotlin.math.abs

/** 设备事件观察者 */
        internal class ResponseEventObserver(
        private val controller: AngleJoystickController,
        private val device: BleDevice
        ) : SimpleBleEventObserver() {
                @InvokeThread(RunOn.MAIN)
                override fun onResponseEvent(event: ResponseEvent) {
                        // Events from other devices, failed results and respType 1 are dropped
                        // before any branch.
                        if (device != event.device) return
                        if (!event.result || event.respType == 1) return
                        when (event.reqRespId) {
                                // 44: 按键状态，模式键按下时取消移动
                                44 -> {
                                        // A pressed mode key while running or waiting for prepare
                                        // stops and reports onCancel.
                                        val state = (event.data as KeyState).isModeKeyPressed
                                        if (state && (controller.running || controller.waitingInit)) {
                                                controller.stop()
                                                controller.onMoveCallback?.onCancel()
                                        }
                                }
                                // 48: 云台状态，含跟随模式与航向、俯仰角度
                                48 -> {
                                        // Before prepare and after stop, gimbal-state events are
                                        // ignored.
                                        if (!controller.running && !controller.waitingInit) return
                                        val s = event.data as GimbalState
                                        // Latched only from the unknown state and only to 1; other
                                        // reported modes leave it -1, so readiness keeps waiting.
                                        if (controller.followMode == -1 && s.followMode == AngleJoystickController.MODE_FOLLOW) controller.followMode = s.followMode
                                        controller.completeInit()
                                        // 跟随模式变化 → 取消移动
                                        if (controller.followMode != -1 && s.followMode != AngleJoystickController.MODE_FOLLOW) {
                                                // stop clears ticking, so after this cancel only the
                                                // angle copy below runs for this event.
                                                controller.stop()
                                                controller.onMoveCallback?.onCancel()
                                        }
                                        // Allocated on the first gimbal-state event and reused
                                        // afterwards.
                                        if (controller.currentAngles == null) controller.currentAngles = FloatArray(2)
                                        controller.currentAngles!![0] = s.courseAngle
                                        controller.currentAngles!![1] = s.pitchAngle
                                        if (controller.ticking) {
                                                // With no target, the event is dropped after the
                                                // angles are recorded.
                                                val ta = controller.target ?: synchronized(controller) { controller.target ?: return }
                                                if (controller.lastAngles == null) {
                                                        // 首帧只记录角度，不推 progress
                                                        controller.lastAngles = controller.currentAngles!!.clone()
                                                        // Counts restart from this baseline, since
                                                        // resetMoveState does not clear them.
                                                        controller.accumulatedSteps[0] = 0; controller.accumulatedSteps[1] = 0
                                                } else {
                                                        // Progress is reported as whole degrees turned per
                                                        // axis since the baseline.
                                                        controller.accumulatedSteps[0] += controller.computeAngleDelta(true)
                                                        controller.accumulatedSteps[1] += controller.computeAngleDelta(false)
                                                        controller.onMoveCallback?.onProgress(controller.accumulatedSteps[0], controller.accumulatedSteps[1])
                                                        controller.lastAngles = controller.currentAngles!!.clone()

                                                        // Target -40 with 35 degrees turned leaves 5; a
                                                        // negative value means the axis went past the
                                                        // target.
                                                        val yawLimit = abs(ta.course)
                                                        val pitchLimit = abs(ta.pitch)
                                                        val yawRemain = yawLimit - controller.accumulatedSteps[0]
                                                        val pitchRemain = pitchLimit - controller.accumulatedSteps[1]
                                                        // The clamped value is stored back, so the speed can
                                                        // only drop during a run.
                                                        controller.speeds[0] = controller.clampSpeed(controller.speeds[0], yawRemain)
                                                        controller.speeds[1] = controller.clampSpeed(controller.speeds[1], pitchRemain)

                                                        // 航向是否到位的判定随安装方式不同
                                                        when {
                                                                // With installationMethod 1 and target 30, the
                                                                // course is fixed at 33 turned (remaining -3); with
                                                                // method 0 it is fixed at 27 (remaining 3). Other
                                                                // methods never fix a moving course here.
                                                                controller.installationMethod == 1
                                                                        && ((ta.course > 0 && yawRemain <= -3) || (ta.course < 0 && yawRemain <= 3)) -> controller.courseFixed = true
                                                                controller.installationMethod == 0 && ta.course < 0 && yawRemain <= -3 -> controller.courseFixed = true
                                                                controller.installationMethod == 0 && ta.course > 0 && yawRemain <= 3 -> controller.courseFixed = true
                                                        }
                                                        // Pitch is fixed once turned degrees reach the
                                                        // target: target 20 is fixed at 20.
                                                        if (pitchRemain <= 0) controller.pitchFixed = true

                                                        // The run finishes only when both axes are fixed;
                                                        // stop also ends the tick loop.
                                                        if (controller.courseFixed && controller.pitchFixed) {
                                                                controller.stop()
                                                                controller.onMoveCallback?.onFinish()
                                                        }
                                                }
                                                // 每 350ms 读取一次参数 171，用于判断是否到达限位
                                                if (System.currentTimeMillis() - controller.lastSendTime >= 350) {
                                                        controller.lastSendTime = System.currentTimeMillis()
                                                        val req = controller.communicator.obtainSysParamRequestBuilder()
                                                        req.setRequest(SysParamGetRequest(79, 171))
                                                        req.buildAndExecute()
                                                }
                                        }
                                }
                                // 79: 系统参数读取结果
                                79 -> {
                                        val param = event.data as GimbalParam
                                        // Replies before the first tick or for other parameters
                                        // are skipped; before the first tick the streak is also
                                        // cleared.
                                        if (!controller.ticking || param.paramId != 171) {
                                                if (!controller.ticking) controller.stableCount = 0
                                                return
                                        }
                                        // Only respType 2 replies feed the streak.
                                        if (event.result && event.respType == 2) {
                                                // A raw value of 4520 becomes 45.2.
                                                val cur = param.value / 100.0f
                                                // Readings within 2 of the previous one extend the
                                                // streak; lastLimitValue starts at Float.MAX_VALUE,
                                                // so the first reading of a run never counts.
                                                if (abs(controller.lastLimitValue - cur) < 2) {
                                                        controller.stableCount++
                                                        if (controller.stableCount == 1) controller.stableSince = System.currentTimeMillis()
                                                } else controller.stableCount = 0
                                                controller.lastLimitValue = cur
                                                // 值连续多次且持续一段时间近似不变才判定到达限位
                                                if (controller.stableCount >= AngleJoystickController.HARD_LIMIT_STABLE_COUNT
                                                        && System.currentTimeMillis() - controller.stableSince >= AngleJoystickController.HARD_LIMIT_STABLE_MS) {
                                                        // With readings 350 ms apart, count 5 comes 1400 ms
                                                        // after stableSince, so the 2500 ms gate decides, at
                                                        // about the ninth stable reading.
                                                        controller.stableCount = 0
                                                        controller.stop()
                                                        controller.onMoveCallback?.onError(3, "云台已达限位")
                                                }
                                        }
                                }
                                // 99: 值为 1 时取消移动
                                99 -> {
                                        // The event data here is a plain Int.
                                        val code = event.data as Int
                                        // Code 1 while running or waiting for prepare stops and
                                        // reports onCancel; other codes are ignored.
                                        if (code == 1 && (controller.running || controller.waitingInit)) {
                                                controller.stop()
                                                controller.onMoveCallback?.onCancel()
                                        }
                                }
                        }
                }
        }
