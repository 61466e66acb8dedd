package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;
import com.telnevia.ble.extensions.joystick.TargetAngle;

/**
 * Runnable that advances the queued angle sequence by one step.
 */
public final class AngleStepTask implements Runnable {
    public final TrackAutoMover controller;

    public AngleStepTask(TrackAutoMover controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Does nothing once stopped, or while settling, so a late post cannot move the gimbal.
        if (TrackAutoMover.isRunningFlag(this.controller) && !TrackAutoMover.isSettling(this.controller)) {
            if (!TrackAutoMover.getPendingAngles(this.controller).isEmpty()) {
                // The angles queue is FIFO. Each run consumes exactly one target and sends it.
                TrackAutoMover.setTargetAngle(this.controller, (TargetAngle) TrackAutoMover.getPendingAngles(this.controller).remove());
                TrackAutoMover.callSendTargetAngle(this.controller);
                return;
            }
            // An empty queue means the sequence is done. Finish first, then report onFinish.
            TrackAutoMover.callFinish(this.controller);
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onFinish();
            }

        }
    }
}
