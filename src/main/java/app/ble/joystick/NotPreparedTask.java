/*
 * Runnable that reports error code 6, meaning prepare() was not completed before a move, to an
 * AngleJoystickController's move callback without touching controller state.
 */
package app.ble.joystick;

import com.telnevia.ble.extensions.joystick.OnMoveCallback;

public final class NotPreparedTask implements Runnable {
    public final AngleJoystickController controller;

    public NotPreparedTask(AngleJoystickController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        OnMoveCallback onMoveCallback = this.controller.getOnMoveCallback();
        if (onMoveCallback != null) {
            onMoveCallback.onError(6, "必须调用prepare()，准备好后才能开始移动");
        }

    }
}
