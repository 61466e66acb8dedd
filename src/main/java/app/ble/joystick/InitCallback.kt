/*
 * Receives the outcome of prepare's parameter reads: on success it copies the reversal flags and
 * installation method from the device cache and tries to finish initialization; on failure it
 * stops the controller and reports error 7.
 */
package app.ble.joystick

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder

/** prepare 读取参数的回调 */
        internal class InitCallback(
        private val controller: AngleJoystickController
        ) : GeneralParamsRequesterBuilder.Callback {
                override fun onSuccess(responses: List<ResponseEvent>) {
                        val cache = BleManager.instance.getCache(controller.device)
                        // Any cached value other than 1 counts as not reversed, and a missing
                        // installation method defaults to 1.
                        controller.courseReversed = cache.joystickCourseIfReverse == 1
                        controller.pitchReversed = cache.joystickPitchIfReverse == 1
                        controller.installationMethod = cache.installationMethod ?: 1
                        // Still waits for followMode 1, and does nothing if a timeout or stop
                        // already cleared waitingInit.
                        controller.completeInit()
                }

                override fun onFail(responses: List<ResponseEvent>?) {
                        controller.stop()
                        controller.onMoveCallback?.onError(
                                7, "初始化失败，读取必须参数超时"
                        )
                }
        }
