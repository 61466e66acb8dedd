/*
 * Stores, per type key, the capability bytes a device reports, and answers which upgrade paths it
 * offers. Every isSupport* check first calls isSupportUpgrade, which needs a present, non-empty
 * array with at least one non-zero byte. The check then confirms the array has at least one byte
 * and tests a single bit of byte 0: 0x01 Wi-Fi, 0x02 BLE after 0xAF, 0x04 MC switch with target,
 * 0x08 MC switch without target, 0x10 send-and-upgrade, 0x20 third-party OTA. put fills the map.
 */
package com.telnevia.ble.entity

import android.util.SparseArray

class UpgradeWays {

    /**
     * key为操作类型
     * 取Value的最高字节
     */
    private val methods = SparseArray<ByteArray>()

    /**
     * False when no array is stored for the type, so the size check never reads a null entry.
     */
    private fun isLengthEnough(type: Int, size: Int): Boolean {
        return methods.get(type) != null && methods.get(type).size >= size
    }

    /**
     * upgrade with ble,发送升级以及接收到0xAF后升级
     * @param type 要判断的设备类型
     */
    fun isSupportAfterSentWithBle(type: Int): Boolean {
        if (isSupportUpgrade(type)) {
            if (isLengthEnough(type, 1)) {
                // Example: byte 0 = 0x12 passes this check (0x02 set) and also
                // isSupportSendingAndUpgrading (0x10 set), but fails isSupportWifi.
                return methods[type][0].toInt() and 0x02 == 0x02
            }
        }
        return false
    }

    /**
     * 在接收到升级事件后，开始发送升级内容并升级。针对所有的设备，例如手柄和真云台
     */
    fun isSupportSendingAndUpgrading(type: Int): Boolean {
        if (isSupportUpgrade(type)) {
            if (isLengthEnough(type, 1)) {
                return methods[type][0].toInt() and 0x10 == 0x10
            }
        }
        return false
    }

    /**
     * 在接收到升级事件后，开始发送升级内容且升级。在发送完成后会切换MC，连接切换到的新MC。
     * 此发送切换MC采用指定方式，即通过返回值来判断切换到的MC是哪个MC。针对真云台的接收器
     */
    fun isSupportSendingAndUpgradingSwitchMcuNoTarget(type: Int): Boolean {
        if (isSupportUpgrade(type)) {
            if (isLengthEnough(type, 1)) {
                return methods[type][0].toInt() and 0x08 == 0x08
            }
        }
        return false
    }

    /**
     * 在接收到升级事件后，开始发送升级内容且升级。在发送完成后会切换MC，连接切换到的新MC。
     * 此发送切换MC采用指定MCID方式，即切换时明确MC的id
     * 针对真云台的接收器和连接的MC升级
     */
    fun isSupportSendingAndUpgradingSwitchMcuWithTarget(type: Int): Boolean {
        if (isSupportUpgrade(type)) {
            if (isLengthEnough(type, 1)) {
                return methods[type][0].toInt() and 0x04 == 0x04
            }
        }
        return false
    }

    /**
     * after sent with third-party OTA。发送升级以及接收到0xAF后通过第三方OTA升级。
     * 针对蓝牙板
     */
    fun isSupportThirdPartOta(type: Int): Boolean {
        if (isSupportUpgrade(type)) {
            if (isLengthEnough(type, 1)) {
                return methods[type][0].toInt() and 0x20 == 0x20
            }
        }
        return false
    }

    /**
     * 判断是否支持升级：只要有一个byte不为0，则认为支持；都为0则认为不支持升级
     */
    fun isSupportUpgrade(type: Int): Boolean {
        // For [0x00, 0x01] this returns true, yet every bit check still reads only byte 0 and
        // returns false.
        val array = methods.get(type)?: return false
        if (array.isEmpty()) {
            return false
        }
        return array.any { it.toInt() != 0 }
    }

    /**
     * 是否支持Wi-Fi升级
     */
    fun isSupportWifi(type: Int): Boolean {
        if (isSupportUpgrade(type)) {
            if (isLengthEnough(type, 1)) {
                return methods[type][0].toInt() and 0x01 == 0x01
            }
        }
        return false
    }

    /**
     * A later put for the same type replaces the earlier array.
     */
    internal fun put(type: Int, value: ByteArray) {
        methods.put(type, value)
    }

    companion object {
        /**
         * 云台
         */
        const val GIMBAL = 4

        /**
         * 按键板
         */
        const val KEYBOARD = 5

        /**
         * 蓝牙模块
         */
        const val BLUETOOTH = 6
    }
}
