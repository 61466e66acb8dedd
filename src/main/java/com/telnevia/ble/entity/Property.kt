/*
 * Describes one device feature: its name, whether it is supported, and the minimum keyboard,
 * Bluetooth and gimbal versions it needs. Every setter is internal, so only code inside the module
 * fills these in. Each nested subclass fixes the feature name and adds data for that feature:
 * motor strength ranges, an adaptive motor value, custom motor group counts, a joystick flag, and
 * camera info keyed by type ID.
 */
package com.telnevia.ble.entity

import android.util.SparseArray

/**
 * 属性的最小支持版本
 * @param name 属性名称
 * @param support 是否支持
 * @param minKeyboardVersion 属性最小支持的按键板版本
 * @param minBluetoothVersion 属性最小支持的蓝牙板版本
 * @param minGimbalVersion 属性最小支持的云台版本
 */
open class Property(var name: String) {
    /**
     * Until the module sets them, a property reads as unsupported with all three minimum versions
     * at 0.
     */
    var support = false
        internal set
    var minKeyboardVersion = 0
        internal set
    var minBluetoothVersion = 0
        internal set
    var minGimbalVersion = 0
        internal set


    /**
     * 马达力度调节
     */
    class MotorStrength : Property("电机力度调节") {
        /**
         * 电机力度范围,各个轴包含正负。顺序是轴0-2（0）范围、轴0-2（1）范围、轴0-2（1）范围、轴3-5（0）范围、轴3-5（1）范围、轴3-5（1）范围，其中0表示最小值，1表示最大值
         */
        var motorStrenthRange = intArrayOf(-100, 100, -100, 100, -100, 100)
            /**
             * The six defaults form three -100/100 pairs, with the minimum first in each pair.
             */
            internal set
    }

    /**
     * 马达力度自适应
     */
    class AutoAdaptionMotorStrength : Property("电机力度自适应") {
        /**
         * 自适应时电机力度大小。取值范围与具体的云台型号对应的Firmware的范围一致
         */
        var autoMotorValue = 30000
            internal set
    }

    /**
     * 自定义马达功率
     */
    class CustomMotorStrenth : Property("自定义电机力度") {
        /**
         *支持几组自定义马达功率
         */
        var customCount = 0

        /**
         * 自定义马达功率的最大值（仅在配合魔术手引导手机中有用）
         */
        var maxGear = 0
    }

    /**
     * 摇杆控制，部分云台不需要设置
     */
    class JoystickControll : Property("摇杆控制") {
        /**
         * Default false; only module code can change it.
         */
        var isPitchJoyControlSameAsVimble2 = false
            internal set
    }

    /**
     * 连接相机
     */
    class ConnectingCamera : Property("连接相机") {

        /**
         * Default false; set internally alongside the cameraInfos entries.
         */
        var isMultiCameraFirmware = false
            internal set

        /**
         * key为类型ID
         */
        val cameraInfos = SparseArray<MutableList<CameraInfo>>()

    }
}
