/*
 * Timeout handler for AngleJoystickController start-up. If the controller is still waiting for its
 * initial parameters when this runs, it stops the controller and reports error code 7 to the move
 * callback.
 */
package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;

public final class InitFailTask implements Runnable {
    public final AngleJoystickController controller;

    public InitFailTask(AngleJoystickController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (AngleJoystickController.isWaitingInit(this.controller)) {
            this.controller.stop();
            OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
            if (onMoveCallback != null) {
                onMoveCallback.onError(7, "初始化失败，读取必须参数超时");
            }

        }
    }
}
