/*
 * Picks the joystick controller implementation for a device. Only the auto-move choice depends on
 * device state. It reads the cached gimbal, keyboard and Bluetooth firmware versions, treating a
 * missing version as 0. It then checks each version against the product's minimums for rotating to
 * a specified angle. The free-move and single-time controllers are created unconditionally, as a
 * new instance on each call.
 */
package com.telnevia.ble.factory

import app.ble.joystick.AngleJoystickController
import app.ble.joystick.AutoMoveControllerImpl2
import app.ble.joystick.FreeMoveControllerImpl
import app.ble.joystick.TrackAutoMover

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.extensions.joystick.AutoMoveController
import com.telnevia.ble.extensions.joystick.FreeMoveController
import com.telnevia.ble.extensions.joystick.SingleTimeMoveController

class ControllerFactory {

    /**
     * Keeps a false result false. Otherwise it passes when the minimum is zero or negative, or
     * when the minimum is at most the current version. For example, minimum 120 with current 118
     * gives false, and minimum 0 always passes.
     */
    private fun compareVersion(out: Boolean, currentVersion: Int, compareVersion: Int) =
        out && (compareVersion <= 0 || compareVersion <= currentVersion)

    fun obtainAutoMoveController(device: BleDevice): AutoMoveController {
        val manager = BleManager.instance
        val cache = manager.getCache(device)
        val currentGimbalVersion = cache.getFirmwareVersion(Firmware.Type.GIMBAL)?.versionCode() ?: 0
        val currentKeyboardVersion = cache.getFirmwareVersion(Firmware.Type.KEYBOARD)?.versionCode() ?: 0
        val currentBluetoothVersion = cache.getFirmwareVersion(Firmware.Type.BLUETOOTH)?.versionCode() ?: 0
        val product = device.product
        val property = product.propRotateSpecifiedAngle
        var out = property.support

        // 依次检查云台、键盘、蓝牙固件是否达到最低版本
        out = compareVersion(out, currentGimbalVersion, property.minGimbalVersion)
        out = compareVersion(out, currentKeyboardVersion, property.minKeyboardVersion)
        out = compareVersion(out, currentBluetoothVersion, property.minBluetoothVersion)
        return if (out) {
            AutoMoveControllerImpl2(device)
        } else {
            TrackAutoMover(device)
        }
    }

    fun obtainFreeMoveController(device: BleDevice): FreeMoveController {
        return FreeMoveControllerImpl(device)
    }

    fun obtainSingleTimeMoveController(device: BleDevice): SingleTimeMoveController {
        return AngleJoystickController(device)
    }

}
