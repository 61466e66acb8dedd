/*
 * Base for PushRequester implementations that keeps the target BleDevice and sends joystick input
 * for it through the JoystickController singleton.
 */
package app.ble.request;

import com.telnevia.ble.entity.BleDevice;
import com.telnevia.ble.request.PushRequester;

import org.jetbrains.annotations.Nullable;

import app.ble.core.JoystickController;

public abstract class BasePushRequester implements PushRequester {

    @Nullable
    public final BleDevice device;

    public BasePushRequester(@Nullable BleDevice device) {
        this.device = device;
    }

    @Nullable
    public final BleDevice getDevice() {
        return this.device;
    }

    @Override
    public void controlJoystick(boolean enable, int x, int y) {
        JoystickController.getInstance().sendJoystickInput(this.device, enable, x, y);
    }
}
