/*
 * Holds the description of one BLE product: its category, model, series, UUID and protocol type
 * codes, its feature Property objects, and per-firmware settings for upgrade mode and version
 * reading. Setters and the upgrade and version fields are internal, so code in this module fills
 * the object in and outside callers can only read it. getUpgradeMode and
 * supportFirmwareVersionRead map each Firmware.Type onto one of five backing fields. Until those
 * are assigned, the object describes a Vimble2 in the PHONE category and VIMBLE series.
 */
package com.telnevia.ble.entity

class FYProduct {

    /**
     * Defaults to 1, which matches Category.PHONE.
     */
    var category: Int = 1
        internal set //类别

    var model: Model = Model.VIMBLE2
        internal set //产品型号（名称）

    var series: String = Series.VIMBLE //产品系列
        internal set

    /**
     * Plain Int code with a default of 1; this class defines no named constants for it or for
     * protocolType.
     */
    var uuidType: Int = 1
        internal set

    var protocolType: Int = 1
        internal set
    /**
     * Starts false and can only be changed inside the module.
     */
    var isElectricityReliable: Boolean = false
        internal set

    /**
     * Unlike the fields above, both reading and writing are limited to the module.
     */
    internal var searchable: Boolean = false

    object Category {
        const val PHONE = 1

        const val MOTION_CAMERA = 2

        const val PROFESSIONAL_CAMERA = 3

        const val PERIPHERAL = 4
    }

    object Series {

        const val SPG = "SPG"

        const val G = "G"

        const val WG = "WG"

        const val VIMBLE = "VIMBLE"

        const val A = "A"

        const val MG = "MG"

        const val MINI = "MINI"

        const val AK = "AK"

        const val PERIPHERAL = "PERIPHERAL"
    }

    /**
     * When only a name is given, bluetoothName is modelName with its spaces removed and
     * displayName is modelName. For example, Model("SPG Live") gets bluetoothName "SPGLive" and
     * displayName "SPG Live".
     */
    class Model(val modelName: String, val bluetoothName: String = modelName.replace(" ", ""), val displayName: String = modelName) {

        companion object {
            val SPG = Model("SPG")

            val SPG_LIVE = Model("SPG Live")
            val SPG_PLUS = Model("SPG Plus")
            val SPG_C = Model("SPG C")
            val SPG2 = Model("SPG2")

            val G5GS = Model("G5 GS")
            val G360 = Model("G360")
            val G6_PLUS = Model("G6 Plus")
            val G6 = Model("G6")
            val G5 = Model("G5")

            val MG_LITE = Model("MG Lite")
            val MG_V2 = Model("MG V2")

            val WG2 = Model("WG2")
            val WG2X = Model("WG2X")

            val VIMBLE_C = Model("Vimble C")
            val VIMBLE2 = Model("Vimble2")
            val ELLA = Model("ELLA")

            /**
             * These three use the same modelName as VIMBLE2 but have their own bluetoothName and
             * displayName, so equals treats each of them as a different model.
             */
            val SMVMBL = Model("Vimble2", "SMVMBL", "SMVMBL")
            val SMART_STABILIZER = Model("Vimble2", "STABILIZER", "Smart Stabilizer")
            val WESEE = Model("Vimble2", "WESEE", "WESEE")

            val A2000 = Model("a2000")
            val A1000 = Model("a1000")

            val AK4000 = Model("AK4000")
            val AK2000 = Model("AK2000")
            val AK4500 = Model("AK4500")
            val AK3000 = Model("AK3000")

            val REMOTE = Model("REMOTE")

            /**
             * Here displayName differs from modelName, so screens show "VLOGpocket" while matching
             * still uses "PocketV".
             */
            val POCKET_V = Model("PocketV", "PocketV", "VLOGpocket")
            val POCKET_M = Model("PocketM", "PocketM", "VLOGmini")
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Model) return false

            if (modelName != other.modelName) return false
            // The Bluetooth name is compared without regard to case, so "PocketV" and "POCKETV"
            // match here. modelName and displayName must match exactly.
            if (!bluetoothName.equals(other.bluetoothName, ignoreCase = true)) return false
            if (displayName != other.displayName) return false

            return true
        }

        /**
         * Combines the three fields in declaration order with the multiplier 31.
         */
        override fun hashCode(): Int {
            var result = modelName.hashCode()
            result = 31 * result + bluetoothName.hashCode()
            result = 31 * result + displayName.hashCode()
            return result
        }
    }

    //电机强度
    val propMotorStrenth = Property.MotorStrength()

    //自动模式电机强度设置
    val propAutoAdaptionMotorStrength = Property.AutoAdaptionMotorStrength()

    //摇杆控制
    val propJoystickControll = Property.JoystickControll()

    //摇杆横滚控制
    val propRollControll = Property("摇杆横滚控制")
    //定制电机强度
    val propCustomMotorStrength = Property.CustomMotorStrenth()

    //连接相机
    val propConnectingCamera = Property.ConnectingCamera()

    //锁定及航向跟随模式
    val propLockCourseFollowMode = Property("锁定及航向跟随模式")

    //航向俯仰跟随模式
    val propCoursePitchFollowMode = Property("航向俯仰跟随模式")

    //三轴全跟随模式
    val propFullFollowMode = Property("三轴全跟随模式")

    //扳机功能配置
    val propTriggerKeyConfig = Property("扳机键功能配置")

    //模式功能配置
    val propModeKeyConfig = Property("模式键功能配置")

    //云台旋转到指定角度
    val propRotateSpecifiedAngle = Property("云台旋转到指定角度")

    //自动旋转
    val propAutoRotate = Property("自动旋转")

    //摇杆设置
    val propJoystickSetting = Property("摇杆设置")

    //水平校准
    val propHorizontalCalibration = Property("水平校准")

    //拍摄场景
    val propShootingScene = Property("拍摄场景")

    //自定义拍摄场景
    val propCustomShootingScene = Property("自定义拍摄场景")

    //延时摄影路径设置
    val propDelayPhotographyPath = Property("延时摄影路径设置")


    /**
     * All five start at -1, and getUpgradeMode returns -1 for any type whose field has not been
     * assigned.
     */
    internal var keyboardUpgradeMode: Int = -1
    internal var bluetoothUpgradeMode: Int = -1
    internal var gimbalUpgradeMode: Int = -1
    internal var iconsUpgradeMode: Int = -1
    internal var usbhubUpgradeMode: Int = -1

    /**
     * This when expression has no else branch, so it must cover every Firmware.Type value. SONY,
     * CANON, PANASONIC, KEYBOARD and REMOTE all share keyboardUpgradeMode.
     */
    fun getUpgradeMode(type: Firmware.Type) = when (type) {
        Firmware.Type.GIMBAL -> gimbalUpgradeMode
        Firmware.Type.SONY, Firmware.Type.CANON, Firmware.Type.PANASONIC, Firmware.Type.KEYBOARD, Firmware.Type.REMOTE -> keyboardUpgradeMode
        Firmware.Type.BLUETOOTH -> bluetoothUpgradeMode
        Firmware.Type.ICONS -> iconsUpgradeMode
        Firmware.Type.USB_HUB -> usbhubUpgradeMode
    }

    /**
     * Uses the same grouping as getUpgradeMode, so all camera, keyboard and remote types read
     * supportKeyboardVerRead.
     */
    fun supportFirmwareVersionRead(type: Firmware.Type): Boolean {
        return when (type) {
            Firmware.Type.GIMBAL -> supportGimbalVerRead
            Firmware.Type.SONY, Firmware.Type.CANON, Firmware.Type.PANASONIC, Firmware.Type.KEYBOARD, Firmware.Type.REMOTE -> supportKeyboardVerRead
            Firmware.Type.BLUETOOTH -> supportBluetoothVerRead
            Firmware.Type.ICONS -> supportIconsVerRead
            Firmware.Type.USB_HUB -> supportUsbhubVerRead
        }
    }


    /**
     * All five flags default to false, so supportFirmwareVersionRead returns false for a type
     * until module code sets its flag.
     */
    internal var supportKeyboardVerRead: Boolean = false
    internal var supportBluetoothVerRead: Boolean = false
    internal var supportGimbalVerRead: Boolean = false
    internal var supportIconsVerRead: Boolean = false
    internal var supportUsbhubVerRead: Boolean = false

}
