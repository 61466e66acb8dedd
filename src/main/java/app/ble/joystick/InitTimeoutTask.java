/*
 * Timeout handler for a TrackAutoMover. If the mover is still settling when this runs, it finishes
 * the mover and reports error code 7; otherwise it does nothing.
 */
package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;

public final class InitTimeoutTask implements Runnable {
    public final TrackAutoMover controller;

    public InitTimeoutTask(TrackAutoMover controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (this.controller.getSettling()) {
            this.controller.finish();
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onError(7, "初始化失败，读取必须参数超时");
            }

        }
    }
}
