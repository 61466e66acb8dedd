/*
 * Holds the last known state of one connected gimbal device. Parsed replies fill it in through the
 * internal updateCache and setSysParam calls, and callers read it back through getters, public
 * properties or by field name through getCell. The when tables route numeric reply IDs onto typed
 * nullable properties, so a property stays null until its first matching reply. Firmware versions
 * and raw system parameters live in SparseArrays keyed by integer IDs. The keyboard firmware
 * lookup depends on keyboardSupportCameraType having been set earlier from command 27. Recognized
 * updates are logged at debug level, while unknown top-level IDs are dropped without a log.
 */
package com.telnevia.ble.entity

import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.data.DeviceInfo
import com.telnevia.ble.data.GimbalState
import com.snail.easyble.core.Ble
import java.util.Locale

/**
 * The device reference is fixed at construction, and only getFirmwareVersion reads it, to check
 * the product's multi-camera flag.
 */
class Cache(val device: BleDevice) : Cloneable {

    /**
     * Only the String overload of updateCache writes this, and only when the reply ID is 17.
     */
    var deviceName: String? = null

    var deviceInfo: DeviceInfo? = null
    var voltage: Int? = null    //云台电池电量百分比

    internal val sysParams = SparseArray<SparseIntArray>()   //系统参数（反馈ID -> 参数ID与数据）

    //固件版本（固件类型 -> 固件版本）
    private val firmwareVersions = SparseArray<FirmwareVersion>()

    /**
     * Keeps one entry per firmware type value, so a later version for the same type replaces the
     * earlier one; both numeric updateCache overloads call this for the gimbal and Bluetooth
     * versions.
     */
    internal fun setFirmwareVersion(firmwareType: Firmware.Type, version: FirmwareVersion) {
        firmwareVersions.put(firmwareType.value, version)
    }

    /**
     * 获取对应固件类型的固件版本
     */
    fun getFirmwareVersion(firmwareType: Firmware.Type): FirmwareVersion? {
        // For a multi-camera product, a keyboard request is redirected to the camera-brand entry
        // chosen by keyboardSupportCameraType; for example, a command 27 value of 3 gives type 1
        // and returns the Sony entry.
        return if (firmwareType == Firmware.Type.KEYBOARD && device.product.propConnectingCamera.isMultiCameraFirmware) {
            // A null keyboardSupportCameraType, or any value outside 1 to 3, falls back to the
            // KEYBOARD key itself.
            when (keyboardSupportCameraType) {
                0x01 -> firmwareVersions[Firmware.Type.SONY.value]  //索尼相机
                0x02 -> firmwareVersions[Firmware.Type.PANASONIC.value]  //松下相机
                0x03 -> firmwareVersions[Firmware.Type.CANON.value]  //佳能相机
                else -> firmwareVersions[firmwareType.value]
            }
        } else {
            // Other types, and the keyboard on single-camera products, read their own key and give
            // null when nothing was set.
            firmwareVersions[firmwareType.value]
        }
    }

    //设置系统参数，用于获取、下发返回等
    internal fun setSysParam(respId: Int, paramId: Int, value: Int) {
        // The inner SparseIntArray is created on the first parameter stored for a response ID, and
        // repeating a paramId overwrites its value.
        var param = sysParams.get(respId)
        if (param == null) {
            param = SparseIntArray()
            param.put(paramId, value)
            sysParams.put(respId, param)
        } else {
            param.put(paramId, value)
        }
    }

    fun getSysParam(reqRspId: Int, paramId: Int): Int? {
        val params = sysParams[reqRspId]
        // Int.MAX_VALUE marks "not found" in the default-value lookup, so a missing response ID or
        // parameter gives null; a stored value equal to Int.MAX_VALUE also reads back as null.
        return if (params != null && params[paramId, Int.MAX_VALUE] != Int.MAX_VALUE) {
            params[paramId]
        } else {
            null
        }
    }

    /**
     * 获取云台当前运动状态
     */
    var gimbalState: GimbalState? = null

    /*************************************************************************** 舵机设置参数 **************************************************************************/

    //俯仰轴电机强度
    var pitchMotorStrength: Int? = null
    //横滚轴电机强度
    var rollMotorStrength: Int? = null
    //航向轴电机强度
    var courseMotorStrength: Int? = null
    //摇杆俯仰轴是否反转
    var joystickPitchIfReverse: Int? = null
    //摇杆航向轴是否反转
    var joystickCourseIfReverse: Int? = null
    //摇杆俯仰轴速度
    var joystickPitchSpeed: Int? = null
    //摇杆航向轴速度
    var joystickCourseSpeed: Int? = null
    //跟随俯仰轴死区
    var pitchFollowDeadArea: Int? = null
    //跟随俯仰轴速度
    var pitchFollowSpeed: Int? = null
    //跟随航向轴死区
    var courseFollowDeadArea: Int? = null
    //跟随航向轴速度
    var courseFollowSpeed: Int? = null
    //跟随横滚轴死区
    var rollFollowDeadArea: Int? = null
    //跟随横滚轴速度
    var rollFollowSpeed: Int? = null
    //延时摄影俯仰轴速度
    var pitchDelayPhotographySpeed: Int? = null
    //延时摄影航向轴速度
    var courseDelayPhotographySpeed: Int? = null

    /*************************************************************************** 云台设置参数 **************************************************************************/

    //安装方式
    var installationMethod: Int? = null

    /*************************************************************************** 延时摄影 **********************************************************************************/

    //延时摄影状态
    var delayPhotographyState: Int? = null
    //俯仰延时摄影总点数
    var delayPhotographyPitchTotalPoints: Int? = null
    //俯仰延时摄影角度范围
    var delayPhotographyPitchAngleRange: Int? = null
    //俯仰当前点数
    var delayPhotographyPitchCurrentPoint: Int? = null
    //俯仰当前角度
    var delayPhotographyPitchCurrentAngle: Int? = null
    //俯仰当前物理角度
    var delayPhotographyPitchPhysicsAngle: Int? = null
    //航向轨迹延时摄影总点数
    var delayPhotographyCourseTotalPoints: Int? = null
    //航向轨迹延时摄影角度范围
    var delayPhotographyCourseAngleRange: Int? = null
    //航向轨迹当前点数
    var delayPhotographyCourseCurrentPoint: Int? = null
    //航向轨迹当前角度
    var delayPhotographyCourseCurrentAngle: Int? = null
    //航向轨迹当前物理角度
    var delayPhotographyCoursePhysicsAngle: Int? = null

    /*************************************************************************** 打结防抖 **********************************************************************************/

    //打结防抖
    var knotControlType: Int? = null

    /*************************************************************************** 拍照 **************************************************************************************/

    //延时拍摄时长
    var timingTakePhoto: Int? = null
    //等待拍摄时长
    var takePhotoWaitDutation: Int? = null

    /*************************************************************************** 按键功能映射 **********************************************************************************/

    //触发键功能
    var triggerKeyFunction: Int? = null
    //模式键双击功能映射
    var modeKeyDoubleClickFunction: Int? = null
    //模式键三击功能映射
    var modeKeyTrebleClickFunction: Int? = null
    //模式键四击功能映射
    var modeKeyQuadrupleClickFunction: Int? = null

    /*************************************************************************** 键盘 **************************************************************************************/

    // 键盘支持相机
    var keyboardSupportCameraType: Int? = null

    var keyboardFirmwareType: Int? = null       //键盘固件类型

    // 键盘各相机型号，key为相机类型（如1为索尼相机）
    var keyboardSupportCameraIds: SparseArray<IntArray>? = null

    /*************************************************************************** 场景 **************************************************************************************/

    //是否支持自定义拍摄场景
    var supportCustomShootingScene: Boolean? = null

    /*************************************************************************** 拍摄场景 ***********************************************************************************/

    /**
     * 云台存储的拍摄场景数据，key为场景ID
     */
    var customMotorStrengths: SparseArray<CustomMotorStrength>? = null

    //当前拍摄场景类型
    var shootingScene: Int? = null

    /*************************************************************************** 升级 **************************************************************************************/

    /**
     * 相机品牌
     */
    var cameraBrand: Int? = null

    //相机型号
    var cameraModel: Int? = null

    var upgradeWays: UpgradeWays? = null       //固件升级方式
    var cameraType: Int? = null              //1.索尼 2.松下 3.佳能

    /*************************************************************************** 其他 **************************************************************************************/

    var currentCamera: Int? = null           //当前连接的相机

    var carryingCapacity: Int? = null        //载重

    //缓存相机模式
    var cameraMode: Int? = null

    //按字段名通过反射取值
    @Suppress("UNCHECKED_CAST")
    fun <T> getCell(name: String): T? {
        try {
            // Scans only the class's own declared fields, not superclass fields, and makes each
            // one accessible so private ones like firmwareVersions can be read; the name must
            // match the JVM backing field name, which for these properties equals the Kotlin
            // property name.
            for (field in javaClass.declaredFields) {
                field.isAccessible = true
                if (field.name == name) {
                    // A null field value returns null at once rather than continuing the scan.
                    val value = field[this] ?: return null
                    // T is erased, so this cast checks nothing here; a wrong type argument fails
                    // with ClassCastException where the caller uses the result.
                    return value as T
                }
            }
        } catch (e: Exception) {

        }
        // Reached when no field has the given name, or when a reflection error was swallowed
        // above.
        return null
    }

    /**
     * Maps a single-value reply onto the matching property by its response ID; IDs without a
     * branch return early, so only recognized updates reach the log.
     */
    internal fun updateCache(respId: Int, value: Int) {
        when (respId) {
            1  -> pitchMotorStrength = value
            2  -> rollMotorStrength = value
            3  -> courseMotorStrength = value
            4  -> joystickPitchIfReverse = value
            5  -> joystickCourseIfReverse = value
            6  -> joystickPitchSpeed = value
            7  -> joystickCourseSpeed = value
            8  -> pitchFollowDeadArea = value
            9  -> pitchFollowSpeed = value
            10 -> courseFollowDeadArea = value
            11 -> courseFollowSpeed = value
            12 -> rollFollowDeadArea = value
            13 -> rollFollowSpeed = value
            14 -> pitchDelayPhotographySpeed = value
            15 -> courseDelayPhotographySpeed = value
            25 -> installationMethod = value
            26 -> voltage = value
            27 -> timingTakePhoto = value
            96 -> modeKeyDoubleClickFunction = value
            97 -> modeKeyTrebleClickFunction = value
            98 -> modeKeyQuadrupleClickFunction = value
            61 -> shootingScene = value
            81 -> triggerKeyFunction = value
            // Response ID 20 carries the gimbal firmware version, which is stored through
            // setFirmwareVersion instead of a property.
            20 -> setFirmwareVersion(Firmware.Type.GIMBAL, FirmwareVersion(Firmware.Type.GIMBAL, value))
            else -> return
        }
        // Logged with the library logger under TAG, and only after a branch above has assigned a
        // value.
        Ble.instance.logger.handleLog(Log.DEBUG, String.format(Locale.US, "更新缓存： reqRespId = %d, value = %d", respId, value), 0, TAG)
    }

    /**
     * Maps a command reply onto properties, using paramId only for commands 31 and 32 and ignoring
     * it for every other command.
     */
    internal fun updateCache(cmdId: Int, paramId: Int, value: Int) {
        when (cmdId) {
            25 -> setFirmwareVersion(Firmware.Type.BLUETOOTH, FirmwareVersion(Firmware.Type.BLUETOOTH, value))
            27 -> {
                // The camera type comes from the same value as the firmware type, offset by two; a
                // value of 4 gives camera type 2, which getFirmwareVersion routes to the Panasonic
                // entry.
                keyboardSupportCameraType = value - 2
                keyboardFirmwareType = value
            }
            57 -> carryingCapacity = value
            // Any value other than exactly 1 stores false.
            86 -> supportCustomShootingScene = value == 1
            31 -> {
                // An unmatched paramId here sets nothing but still falls through to the debug log
                // below, unlike an unmatched cmdId, which returns early.
                when (paramId) {
                    102 -> installationMethod = value
                    7   -> voltage = value
                    127 -> setFirmwareVersion(Firmware.Type.GIMBAL, FirmwareVersion(Firmware.Type.GIMBAL, value))
                }
            }
            32 -> {
                when (paramId) {
                    20 -> pitchDelayPhotographySpeed = value
                    21 -> courseDelayPhotographySpeed = value

                    14 -> pitchFollowDeadArea = value
                    18 -> courseFollowDeadArea = value
                    16 -> rollFollowDeadArea = value
                    15 -> pitchFollowSpeed = value
                    19 -> courseFollowSpeed = value
                    17 -> rollFollowSpeed = value

                    10 -> joystickPitchIfReverse = value
                    11 -> joystickCourseIfReverse = value
                    12 -> joystickPitchSpeed = value
                    13 -> joystickCourseSpeed = value

                    7  -> pitchMotorStrength = value
                    9  -> courseMotorStrength = value
                    8  -> rollMotorStrength = value

                    23 -> timingTakePhoto = value
                    35 -> takePhotoWaitDutation = value

                    36 -> triggerKeyFunction = value
                    37 -> modeKeyDoubleClickFunction = value
                    38 -> modeKeyTrebleClickFunction = value
                    39 -> modeKeyQuadrupleClickFunction = value
                }
            }
            48 -> shootingScene = value
            else -> return
        }
        // The message includes paramId so that parameter-level updates under commands 31 and 32
        // can be told apart in the log.
        Ble.instance.logger.handleLog(Log.DEBUG, String.format(Locale.US, "更新缓存： cmdId = %d, paramId = %d, value = %d", cmdId, paramId, value), 0, TAG)
    }

    internal fun updateCache(respId: Int, value: String) {
        // The device name is the only value that arrives as a string; other response IDs are
        // ignored without logging.
        if (respId == 17) this.deviceName = value
    }

    public override fun clone(): Cache {
        // Object.clone makes a shallow copy, so the clone shares device, sysParams,
        // firmwareVersions and the other SparseArray references with the original, and changes
        // made through one show in the other.
        return super.clone() as Cache
    }

    companion object {
        /**
         * Tag passed to the library logger for every cache update message.
         */
        private const val TAG = "FeiyuBleLib"
    }


}
