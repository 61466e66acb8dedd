/*
 * Builds, per device, the requester that links each setting type to its get and set requests.
 * Every method returns a new requester. The generic parameters give the type that getParams
 * delivers and the type that setParams accepts. These differ for firmware version, which reads a
 * FirmwareVersion and writes an Int, and for custom motor strength, which reads a SparseArray and
 * writes one CustomMotorStrength.
 */
package com.telnevia.ble.factory

import app.ble.firmware.CustomMotorStrengthRequester
import app.ble.firmware.FirmwareVersionRequester
import app.ble.firmware.FollowSettingRequester
import app.ble.firmware.JoystickSettingRequester
import app.ble.firmware.MotorStrengthRequester
import app.ble.firmware.ParamMapRequester
import app.ble.firmware.ShootingSceneRequester

import android.util.SparseArray

import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.data.FollowSetting
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.ble.data.MotorStrength
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.ble.extensions.request.SettingRequester

/**
 * 通过此工厂，便可创建不同的设置数据与 get，set 请求链接的映射类
 */
class ExtendedRequesterFactory {

    /**
     * 创建混合参数请求器
     */
    @Suppress("UNCHECKED_CAST")
    fun getMixParamsRequester(
        device: BleDevice,
        cacheNames: List<String>
    ): SettingRequester<Map<String, Any>, Map<String, Any>> {
        // The cast is unchecked, so the compiler cannot verify ParamMapRequester's type arguments,
        // and a mismatch would only surface when a value is used. The cacheNames list is passed
        // through unchanged.
        return ParamMapRequester(device, cacheNames) as SettingRequester<Map<String, Any>, Map<String, Any>>
    }

    fun getGeneralMotorStrenthRequester(device: BleDevice): SettingRequester<MotorStrength, MotorStrength> {
        return MotorStrengthRequester(device)
    }

    fun getFirmwareVersionRequester(
        device: BleDevice,
        firmwareType: Firmware.Type
    ): SettingRequester<FirmwareVersion, Int> {
        return FirmwareVersionRequester(device, firmwareType)
    }

    fun getFollowSettingRequester(device: BleDevice): SettingRequester<FollowSetting, FollowSetting> {
        return FollowSettingRequester(device)
    }

    fun getJoystickSettingRequester(device: BleDevice): SettingRequester<JoystickSetting, JoystickSetting> {
        return JoystickSettingRequester(device)
    }

    /**
     * A read returns all custom strengths in a SparseArray keyed by int, while each write sends a
     * single entry.
     */
    fun getCustomMotorStrengthRequester(device: BleDevice): SettingRequester<SparseArray<CustomMotorStrength>, CustomMotorStrength> {
        return CustomMotorStrengthRequester(device)
    }

    fun getShootingSceneRequester(device: BleDevice): SettingRequester<ShootingScene, ShootingScene> {
        return ShootingSceneRequester(device)
    }

}
