/*
 * Describes one firmware image to upgrade: its Type and file path, plus a sparse map of indexes
 * that should be skipped. An index counts as needing an upgrade unless it has been marked.
 * setNoNeedUpgradeIndexs stores false marks, isNeedUpgrade reads them with true as the default,
 * and setToUpgradeAll wipes them. parseType maps a protocol value back to a Type.
 */
package com.telnevia.ble.entity

import android.util.SparseBooleanArray

/**
 * 升级的固件信息
 */
class Firmware(val type: Type, var path: String) {

    private val noNeedUpgradeIndexs = SparseBooleanArray()

    /**
     * An index missing from the map reads as true. For example, after setNoNeedUpgradeIndexs(2),
     * index 2 gives false and index 3 gives true.
     */
    internal fun isNeedUpgrade(index: Int) = noNeedUpgradeIndexs.get(index, true)

    /**
     * 设置不需要升级的index，该功能仅支持真云台的无线升级
     * 真云台支持同名固件升级，其设备会以1为index来归类多个云台、接收器以及与其相连接的mc
     */
    fun setNoNeedUpgradeIndexs(vararg indexs: Int) {
        // Repeated indexes just overwrite the same false entry. An empty call leaves the map
        // unchanged.
        indexs.forEach { 
            noNeedUpgradeIndexs.put(it, false)
        }
    }

    /**
     * After clearing, every index falls back to the default true.
     */
    internal fun setToUpgradeAll() {
        noNeedUpgradeIndexs.clear()
    }

    /**
     * 升级类型
     * @param description 升级类型的中文描述
     * @param value 升级请求的协议标识
     */
    enum class Type(val value: Int, val description: String) {
        /**
         * 云台
         */
        GIMBAL(1, "云台"),

        /**
         * icons
         */
        ICONS(2, "按键板的图标集"),

        /**
         * 索尼
         */
        SONY(3, "索尼"),

        /**
         * 松下
         */
        PANASONIC(4, "松下"),

        /**
         * 佳能
         */
        CANON(5, "佳能"),

        /**
         * 蓝牙板
         */
        BLUETOOTH(6, "蓝牙板"),

        /**
         * 按键板
         */
        KEYBOARD(7, "按键板"),

        /**
         * 遥控器
         */
        REMOTE(8, "遥控器"),

        /**
         * usb hub
         */
        USB_HUB(9, "usb hub")
    }

    companion object {
        /**
         * 解析类型
         * @return 类型，如果为空表示不支持该类型，否则支持
         */
        fun parseType(typeValue: Int): Type? {
            // Linear scan over the enum values that returns the first match: 6 gives BLUETOOTH,
            // while 0 or 10 gives null.
            Type.values().forEach {
                if (it.value == typeValue) {
                    return it
                }
            }
            return null
        }
    }
}
