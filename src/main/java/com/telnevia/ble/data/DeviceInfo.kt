package com.telnevia.ble.data

/**
 * 云台端上发的设备信息
 */
data class DeviceInfo(
    val deviceName: String,
    val firmwareVersion: Int,
    val date: String
)
