package com.telnevia.ble.extensions.joystick

import com.telnevia.ble.entity.Axis

/**
 * 目标转动角度类，用于角度曲线运动
 */
data class TargetAngle(var axis: Axis, var angle: Int, var needWait: Boolean = false) {

    /**
     * 标记是否为默认值
     */
    internal var isDefault = false

}
