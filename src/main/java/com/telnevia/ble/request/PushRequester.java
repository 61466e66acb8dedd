/*
 * Sends one-way commands: joystick control with an enable flag and x and y, and the camera mode.
 */
package com.telnevia.ble.request;

/**
 * 无需回复的推送：摇杆控制、相机模式
 */
public interface PushRequester {
    void controlJoystick(boolean enable, int x, int y);

    void pushCameraMode(int mode);
}
