/*
 * Reports the states of a joystick-driven move: start, finish, cancel, or failure. onError carries
 * one of the ERROR_ codes, distinct ints from 0 to 7, together with a non-null message describing
 * the failure.
 */
package com.telnevia.ble.extensions.joystick;

import androidx.annotation.NonNull;

/**
 * @Description: 摇杆 移动状态的回调
 */
public interface OnMoveCallback {

    int ERROR_DEVICE_DISCONNECTED = 0;
    int ERROR_GIMBAL_INSTALLATION_MODE_READ_FAIL = 1;
    int ERROR_ANGLE_SET_TO_GIMBAL_FAIL = 2;
    int ERROR_ARRIVAL_LIMIT_FAIL = 3;
    int ERROR_UNSUPPORTED = 4;
    int ERROR_TIMEOUT = 5;
    int ERROR_MOVE_FAIL = 6;
    int ERROR_INIT_FAIL = 7;
    /**
     * 移动开始时的状态回调
     */
    void onStart();

    /**
     * 移动失败时的状态回调
     *
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onError(int errorCode, @NonNull String message);

    /**
     * 移动完成时的状态回调
     */
    void onFinish();

    /**
     * 移动取消时的状态回调
     */
    void onCancel();
}
