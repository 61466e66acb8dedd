/*
 * Retry timer for AutoMoveControllerImpl2. Each run counts one more missed acknowledgement and
 * resends the current angle while the count is below 3. When the count reaches 3, it stops
 * tracking, reports error 5 and logs the message.
 */
package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;
import com.snail.easyble.core.Ble;

public final class TimeoutCheckTask implements Runnable {
    public final AutoMoveControllerImpl2 controller;

    public TimeoutCheckTask(AutoMoveControllerImpl2 controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // With the count starting at 0, runs one and two resend the angle and run three gives up.
        AutoMoveControllerImpl2.setPendingAcks(this.controller, AutoMoveControllerImpl2.getPendingAcks(this.controller) + 1);
        // 连续 3 次未到达目标角度则放弃
        if (AutoMoveControllerImpl2.getPendingAcks(this.controller) >= 3) {
            AutoMoveControllerImpl2.stopTrackingOf(this.controller);
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onError(5, "超时未到达目标角度");
            }

            Ble.Companion.getInstance().getLogger().handleLog(6, "超时未到达目标角度", 0, "FeiyuBleLib");
        } else {
            AutoMoveControllerImpl2.sendCurrentAngleOf(this.controller);
        }
    }
}
