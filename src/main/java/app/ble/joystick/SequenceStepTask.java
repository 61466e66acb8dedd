package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;
import com.telnevia.ble.extensions.joystick.TargetAngle;

/**
 * Runnable that advances an AutoMoveControllerImpl2 through its queued targets. While the
 * controller is active, it makes the next queued TargetAngle the current target and sends it. Once
 * the queue is empty, it stops tracking and reports onFinish.
 */
public final class SequenceStepTask implements Runnable {
    public final AutoMoveControllerImpl2 controller;

    public SequenceStepTask(AutoMoveControllerImpl2 controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // If the controller is inactive, nothing happens, so a step that runs after stopTrackingOf
        // has no effect.
        if (AutoMoveControllerImpl2.isActive(this.controller)) {
            if (!AutoMoveControllerImpl2.getPendingTargets(this.controller).isEmpty()) {
                AutoMoveControllerImpl2.setCurrentTarget(this.controller, (TargetAngle) AutoMoveControllerImpl2.getPendingTargets(this.controller).remove());
                AutoMoveControllerImpl2.sendCurrentAngleOf(this.controller);
                return;
            }
            AutoMoveControllerImpl2.stopTrackingOf(this.controller);
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onFinish();
            }

        }
    }
}
