/*
 * Runnable that moves a TrackAutoMover one step through its queued angles. While the mover is
 * running and not settling, it dequeues the next TargetAngle and sends it; once the queue is empty
 * it finishes and reports onFinish.
 */
package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;
import com.telnevia.ble.extensions.joystick.TargetAngle;

public final class AngleStepTask implements Runnable {
    public final TrackAutoMover controller;

    public AngleStepTask(TrackAutoMover controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (this.controller.getRunning() && !this.controller.getSettling()) {
            if (!this.controller.getPendingAngles().isEmpty()) {
                this.controller.setTargetAngle((TargetAngle) this.controller.getPendingAngles().remove());
                this.controller.sendTargetAngle();
                return;
            }
            // An empty queue while the mover is still running means the last angle was already
            // sent, so finish runs before onFinish is called.
            this.controller.finish();
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onFinish();
            }

        }
    }
}
