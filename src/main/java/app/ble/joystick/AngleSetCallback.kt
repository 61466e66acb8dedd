/*
 * Handles the result of sending one target angle. A failed send is retried at once until three
 * failures in a row end the run with error 2. A successful send starts the reply timeout.
 */
package app.ble.joystick

import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.snail.easyble.core.Ble

class AngleSetCallback(val owner: AutoMoveControllerImpl2) :
    GeneralParamsRequesterBuilder.Callback {
    override fun onFail(responses: List<ResponseEvent>?) {
        ++owner.setFailures
        // setFailures is cleared on every successful send and on every new target, so this counts
        // only consecutive failures.
        if (owner.setFailures >= 3) {
            // 连续三次发送数据失败
            owner.stopTracking()
            owner.onMoveCallback?.onError(
                2,
                "目标角度设置失败次数达到限制"
            )
            Ble.instance.logger.handleLog(6, "目标角度设置失败次数达到限制", 0, "FeiyuBleLib")
        } else {
            // Resends the same currentTarget; sendCurrentAngle() returns early if the run has
            // stopped in the meantime.
            owner.sendCurrentAngle()
        }
    }

    override fun onSuccess(responses: MutableList<ResponseEvent>) {
        // 目标点发送成功，等待响应
        owner.setFailures = 0
        // Waits replyTimeout ms for a reply to request 95; AutoMoveEventObserver cancels this task
        // when a matching reply arrives.
        owner.handler.postDelayed(owner.retryTask, AutoMoveControllerImpl2.replyTimeout)
    }

}
