package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;

/**
 * Runnable that fires onStart on an AngleJoystickController's move callback, reached through a
 * MoveTickHandler, only if the controller is moving when the task runs.
 */
public final class StartCallbackTask implements Runnable {
    public final MoveTickHandler controller;

    public StartCallbackTask(MoveTickHandler controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Holding the controller's lock keeps the moving check and the callback together against
        // other code that synchronises on it.
        synchronized (this.controller.controller) {
            if (AngleJoystickController.isMoving(this.controller.controller)) {
                OnMoveCallback onMoveCallback = this.controller.controller.getOnMoveCallback();
                if (onMoveCallback != null) {
                    onMoveCallback.onStart();
                }
            }
        }

    }
}
