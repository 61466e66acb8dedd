/*
 * Listens to device responses on the main thread and drives a TrackAutoMover through its phases.
 * It cancels on a key press, reads the mount direction and converts pitch track points into the
 * pending queue, then polls the gimbal parameter for the current target axis or for the axis still
 * being zeroed. From the returned values it judges arrival, stalls and zeroing. All state lives in
 * the owner's fields, and finishing, sending and starting are handed back to the owner. Events for
 * other devices are dropped, and the branches that do not return end in tryStart, which starts the
 * motion once zeroing, mount direction and follow mode are all known.
 */
package app.ble.joystick

import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.GimbalParam
import com.telnevia.ble.data.GimbalState
import com.telnevia.ble.data.KeyState
import com.telnevia.ble.entity.Axis
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.extensions.joystick.TargetAngle
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SysParamGetRequest
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn

/**
 * 蓝牙回调事件观察类
 */
class GimbalResponseObserver(private val owner: TrackAutoMover, private val device: BleDevice) :
    SimpleBleEventObserver() {
    @InvokeThread(RunOn.MAIN)
    override fun onResponseEvent(event: ResponseEvent) {
        // Each observer is bound to one device, so responses from any other device are ignored.
        if (device != event.device) return
        when (event.reqRespId) {
            // 模式键按下主动退出
            44 -> {
                // The cast assumes id 44 always carries KeyState data; any other type would throw
                // ClassCastException.
                val keyState = event.data as KeyState
                if (keyState.isModeKeyPressed) {
                    // A press while not running is ignored, so an idle controller never reports a
                    // cancel.
                    if (!owner.running) return
                    // finish runs before onCancel, so the callback sees the mover already stopped
                    // and the observer unregistered.
                    owner.finish()
                    owner.onMoveCallback?.onCancel()
                }
                return
            }
            // 安装方式
            25 -> {
                // 已读取过安装方式或不在归零阶段，直接忽略
                if (owner.mountDirection != -1 || !owner.settling) return
                if (event.result) {
                    // The counter is shared with parameter-set retries, so a success resets it and
                    // later failures count from zero.
                    owner.retryCount = 0
                    owner.mountDirection = event.`data` as Int
                    // 俯仰轴按安装方式换算角度，其他轴原样加入
                    for (trackPoint in owner.trackPoints) {
                        if (trackPoint.axis === Axis.PITCH) {
                            // Direction 0 mirrors the pitch angle, e.g. 20 becomes -20.
                            if (owner.mountDirection == 0) {
                                // 安装方式为0，角度取反
                                val temp = TargetAngle(trackPoint.axis, -trackPoint.angle, trackPoint.needWait)
                                owner.pendingAngles.add(temp)
                            } else {
                                // 其他安装方式，角度偏移180度
                                val angle = if (trackPoint.angle == 0) 180 else trackPoint.angle - Math.abs(trackPoint.angle) / trackPoint.angle * 180
                                val temp =
                                    TargetAngle(trackPoint.axis, angle, trackPoint.needWait)
                                owner.pendingAngles.add(temp)
                            }
                        } else {
                            // Course and other axes are queued unchanged, so pendingAngles keeps
                            // the order of trackPoints.
                            owner.pendingAngles.add(trackPoint)
                        }
                    }
                } else {
                    // 判断是否已达失败次数上限
                    owner.retryCount++
                    if (owner.retryCount >= 3) {
                        // 失败达到3次，结束
                        owner.finish()
                        // The third consecutive failed read ends the run with error code 1.
                        owner.onMoveCallback?.onError(1, "\u5b89\u88c5\u65b9\u5f0f\u8bfb\u53d6\u5931\u8d25\u6b21\u6570\u8fbe\u5230\u9650\u5236")
                        return
                    }
                    // 读取失败时，再次发送读取指令
                    val requestBuilder = owner.communicator.obtainGeneralRequestBuilder()
                    // The retry sends the same read again; its response comes back into this
                    // branch, where mountDirection is still -1.
                    requestBuilder.addRequest(
                        GetRequest(25)
                    )
                    requestBuilder.buildAndExecGet()
                    // Returning here skips tryStart until a read succeeds.
                    return
                }
            }
            // 跟随模式。如果发生变化，主动退出
            48 -> {
                // 如果不在运动中，不处理
                if (!owner.running) return
                val gimbalState = event.`data` as GimbalState
                // 首次记录跟随模式
                if (owner.followMode == -1 && gimbalState.followMode == 1) {
                    owner.followMode = gimbalState.followMode
                }
                // 已记录跟随模式后，模式不为1则退出
                if (owner.followMode != -1 && gimbalState.followMode != 1) {
                    // Once latched, any change away from 1 cancels the move.
                    owner.finish()
                    owner.onMoveCallback?.onCancel()
                    return
                }
                // 请求间隔不少于300毫秒
                if (System.currentTimeMillis() - owner.lastRequestTime < 300) return

                // 获取参数时间重置为当前的时间
                owner.lastRequestTime = System.currentTimeMillis()
                // At most one parameter is polled per state event. While moving, it is the current
                // target's axis. Otherwise, during zeroing, course is polled first and pitch only
                // after course has aligned.
                val sysParamRequestBuilder =
                    owner.communicator.obtainSysParamRequestBuilder()
                val request = if (owner.targetAngle != null) {
                    if (owner.targetAngle!!.axis == Axis.COURSE ) {
                        SysParamGetRequest(
                            79, TrackAutoMover.COURSE_PARAM_ID
                        )
                    }else if (owner.targetAngle!!.axis == Axis.PITCH ){
                        SysParamGetRequest(
                            79, TrackAutoMover.PITCH_PARAM_ID
                        )
                    } else return
                }else{
                    // With no target and no zeroing, e.g. while waiting at a point with needWait,
                    // nothing is polled.
                    if (owner.settling) {
                        if (!owner.courseAligned) {
                            SysParamGetRequest(
                                79, TrackAutoMover.COURSE_PARAM_ID
                            )
                        }else if (!owner.pitchAligned) {
                            SysParamGetRequest(
                                79, TrackAutoMover.PITCH_PARAM_ID
                            )
                        }else return
                    }else return
                }
                sysParamRequestBuilder.setRequest(request)
                sysParamRequestBuilder.buildAndExecute()
                return
            }
            // 设置参数与返回参数
            79 -> {
                val param = event.`data` as GimbalParam
                // 不是运动设置的参数，忽略
                if (!owner.running || !(param.paramId == TrackAutoMover.COURSE_PARAM_ID || param.paramId == TrackAutoMover.PITCH_PARAM_ID)) return
                // 处理发送结果
                if (event.respType == 1) {
                    // respType 1 is handled as the result of a sent value. A failed send is
                    // re-sent, and the third consecutive failure ends the run.
                    if (owner.targetAngle != null) {
                        if (event.result) {
                            owner.retryCount = 0
                        } else {
                            // 判断是否已达失败次数上限
                            owner.retryCount++
                            if (owner.retryCount >= 3) {
                                // 失败达到3次，结束
                                owner.finish()
                                // Error code 2 marks repeated failures to set the target angle.
                                owner.onMoveCallback?.onError(2, "\u76ee\u6807\u89d2\u5ea6\u8bbe\u7f6e\u5931\u8d25\u6b21\u6570\u8fbe\u5230\u9650\u5236")
                                return
                            }
                            // 重新发送目标角度
                            owner.sendTargetAngle()
                        }
                    }
                    // Send results never reach the zeroing checks or tryStart.
                    return
                }
                // 读取失败，忽略
                if (!event.result) return

                // 不在归零阶段时，处理目标角度的读取结果
                if (!owner.settling){
                    if (owner.targetAngle != null){
                        // 参数与目标轴对应时才处理
                        if (param.paramId == TrackAutoMover.COURSE_PARAM_ID && owner.targetAngle!!.axis === Axis.COURSE ||
                            param.paramId == TrackAutoMover.PITCH_PARAM_ID && owner.targetAngle!!.axis === Axis.PITCH){
                            // 如果到达，处理到达后的逻辑
                            val value = param.`value` / 100f
                            // The raw value is in hundredths of a degree, so 4520 gives 45.2. That
                            // counts as arrived for a target of 45 because the difference is under
                            // 1.
                            if (Math.abs(value - owner.targetAngle!!.angle) < 1) {
                                owner.onTargetArrived()
                            }
                            // 超过范围，标记为饱和，不再处理
                            if (Math.abs(param.value) >= 800) {
                                // Once saturated, the next check skips later reads until
                                // clearState resets the flag.
                                owner.saturated = true
                                return
                            }
                            if (owner.saturated) return
                            // Stall detection: the first repeat of a value starts the timer, and
                            // any change resets the count. With reads every 300 ms the count
                            // passes 5 after about 1.8 s, but error 4 is only raised once more
                            // than 2.5 s have passed since the first repeat.
                            if (owner.lastParamValue != null && owner.lastParamValue == param.value) {
                                owner.unchangedCount++
                                if (owner.unchangedCount == 1) owner.stableSince = System.currentTimeMillis()
                                // 数值连续不变超过5次且超过2.5秒，判定为不支持
                                if (owner.unchangedCount > 5) {
                                    if (System.currentTimeMillis() - owner.stableSince > 2500) {
                                        owner.finish()
                                        owner.onMoveCallback?.onError(4, "\u8be5\u4e91\u53f0\u8c8c\u4f3c\u4e0d\u652f\u6301")
                                    }
                                }
                            } else owner.unchangedCount = 0
                            owner.lastParamValue = param.value
                        }
                    }
                    // Outside zeroing, reads never fall through to tryStart.
                    return
                }
                // 偏航数据接近0，则归零完成
                if (param.paramId == TrackAutoMover.COURSE_PARAM_ID) {
                    // Alignment compares raw values (hundredths of a degree) against 50. For pitch,
                    // mount direction 0 expects a value near 0 and mount direction 1 expects a value
                    // whose magnitude is near 18000. Any other direction never aligns.
                    if (Math.abs(param.`value`) <= 50) owner.courseAligned = true
                }else{
                    // 俯仰数据
                    // 安装方式0，接近0，则归零完成
                    if (owner.mountDirection == 0 && Math.abs(param.`value`) <= 50
                        // 安装方式1，绝对值接近180，则归零完成
                        || owner.mountDirection == 1 && 18000 - Math.abs(param.`value`) <= 50) {
                        // Alignment flags are set only here and cleared by clearState; the
                        // fall-through then lets tryStart check both.
                        owner.pitchAligned = true
                    }
                }
            }
            else -> return
        }
        // 尝试开始
        owner.tryStart()
    }
}
