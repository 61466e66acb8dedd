/*
 * Gathers the protocol's numeric constants into nested objects: the two header bytes of a normal
 * data frame, ReqRespId codes naming each request or response kind, SysParamId and UserParamId
 * codes addressing system and user parameters, and Type codes for message families. Nothing here
 * has behaviour. Every value is a const val, so Kotlin inlines it at each use site, and code
 * compiled against an old value keeps it until it is rebuilt. The same name often carries
 * different numbers in different objects, so the object qualifier decides which code is meant.
 */
package com.telnevia.ble

/**
 * 协议公用类
 */
object Protocol {

    /**
     * 0xA5 is 165, above Byte's signed maximum of 127, so toByte() wraps NORMAL1 to -91;
     * comparisons against raw received bytes must use the Byte form, not the Int literal.
     */
    object Header {
        /**一般数据数据头部**/
        const val NORMAL1 : Byte = 0xA5.toByte()
        /**
         * 0x5A is 90, which fits in a signed byte, so the conversion leaves it at 90.
         */
        const val NORMAL2 : Byte = 0x5A.toByte()
    }
    /**
     * The codes are not declared in numeric order, and no two share a value; within this object 22
     * to 24, 42, 82, 83, 86 and 87 are unused, so a new code must avoid every listed number.
     */
    object ReqRespId {
        /**
         * Axis order here is pitch 1, roll 2, course 3; UserParamId keeps the same order for motor
         * strength at 7, 8, 9, an offset of 6.
         */
        const val PITCH_MOTOR_STRENGTH = 1
        const val ROLL_MOTOR_STRENGTH = 2
        /**
         * The follow codes do not keep pitch, roll, course order: pitch takes 8 and 9, course 10
         * and 11, roll 12 and 13, while UserParamId orders them pitch 14/15, roll 16/17, course
         * 18/19.
         */
        const val COURSE_MOTOR_STRENGTH = 3

        /**俯仰轴是否反方向**/
        const val JOYSTICK_PITCH_IF_REVERSE = 4

        /**方向轴是否反方向**/
        const val JOYSTICK_COURSE_IF_REVERSE = 5

        /**摇杆俯仰轴速度**/
        const val JOYSTICK_PITCH_SPEED = 6

        /**摇杆方向轴速度**/
        const val JOYSTICK_COURSE_SPEED = 7

        /**俯仰跟随轴死区**/
        const val PITCH_FOLLOW_DEAD_AREA = 8

        /**俯仰跟随轴速度**/
        const val PITCH_FOLLOW_SPEED = 9

        /**横滚跟随轴死区**/
        const val ROLL_FOLLOW_DEAD_AREA = 12

        /**横滚跟随轴速度**/
        const val ROLL_FOLLOW_SPEED = 13

        /**方向跟随轴死区**/
        const val COURSE_FOLLOW_DEAD_AREA = 10

        /**方向跟随轴速度**/
        const val COURSE_FOLLOW_SPEED = 11

        /**俯仰延迟拍摄速度**/
        const val PITCH_DELAY_PHOTOGRAPHY_SPEED = 14

        /**方向延迟拍摄速度**/
        const val COURSE_DELAY_PHOTOGRAPHY_SPEED = 15

        /***keyboard连接手机wifi时，获取手机支持的相机**/
        const val KEYBOARD_SUPPORT_CAMERA_TYPE = 16

        /***设备名称***/
        const val DEVICE_NAME = 17
        /***keyboard连接wifi状态**/
        const val KEYBOARD_WIFI_STATE = 18

        /***keyboard扫描的wifi ssid列表***/
        const val SCANED_SSID_LIST = 19

        /***3轴的gimbal固件版本号 */
        const val GIMBAL_FIRMWARE_VERSION = 20

        /***keyboard固件版本号 */
        const val KEYBOARD_FIRMWARE_VERSION = 21

        /***gimbal安装模式**/
        const val GIMBAL_INSTALLATION_MODE = 25

        /***gimbal电压**/
        const val GIMBAL_VOLTAGE = 26

        /***定时拍摄**/
        const val TIMING_TAKE_PHOTO = 27

        /***蓝牙固件版本号**/
        const val BLUETOOTH_FIRMWARE_VERSION = 35

        /***Wifi是否有打开***/
        const val WIFI_UNOPENED = 36

        /***设备升级的固件下载地址**/
        const val FIRMWARE_DOWNLOAD_URL = 37

        /***APP离开、切换相机**/
        const val SWITCH_APP_CAMERA = 39

        /***变焦状态**/
        const val ZOOM_STATE = 40

        /***当前支持的相机序号**/
        const val SUPPORT_CAMERA_IDS = 41

        /***自定义电机力度**/
        const val CUSTOM_MOTOR_STRENGTH = 43

        /***摇杆是否反向及速度**/
        const val JOYSTICK_IF_REVERSE_AND_SPEED = 28

        /***设备信息**/
        const val DEVICE_INFO = 50

        /***旋钮控制对象**/
        const val KNOB_CONTROL_TYPE = 51

        /***横滚精细微调**/
        const val HORIZONTAL_FINE_TUNING = 52

        /***拍摄等待时间**/
        const val TAKE_PHOTO_WAIT_DUTATION = 53
        /***跟随模式**/
        const val FOLLOW_MODE = 54
        /***使用模式**/
        const val USE_MODE = 55
        /***恢复出厂设置**/
        const val RESTORE_THE_DEFAULT_SETTINGS = 56
        /***当前使用的相机序号**/
        const val CURRENT_CAMERA = 57
        /***当前支持的键盘固件类型**/
        const val KEYBOARD_FIRMWARE_TYPE = 58
        /***已选wifi ssid*/
        const val SELECTED_WIFI_SSID = 59
        /***已选wifi ssid的密码*/
        const val WIFI_PASSWORD = 60

        /***拍摄场景*/
        const val SHOOTING_SCENE = 61

        /***延时摄影状态*/
        const val DELAY_PHOTOGRAPHY = 62

        /***承载力**/
        const val CARRYING_CAPACITY = 63

        /***keyboard拍照状态**/
        const val TAKE_PHOTO = 64

        /***是否支持wifi升级*/
        const val IS_SUPPORT_WIFI_UPGRADE = 65

        /***清除wifi配置*/
        const val CLEAR_WIFI_CONFIG = 66

        /***固件版本号*/
        const val FIRMWARE_VERSION = 67

        /***延时摄影pitch当前点*/
        const val WG2_PITCH_DELAY_PHOTOGRAPHY_CURRENT_POINT = 69
        /***延时摄影course当前点*/
        const val WG2_COURSE_DELAY_PHOTOGRAPHY_CURRENT_POINT = 68
        /***延时摄影pitch当前角度*/
        const val WG2_PITCH_DELAY_PHOTOGRAPHY_CURRENT_ANGLE = 73
        /***延时摄影course当前角度*/
        const val WG2_COURSE_DELAY_PHOTOGRAPHY_CURRENT_ANGLE = 72
        /***延时摄影pitch角度范围*/
        const val WG2_PITCH_DELAY_PHOTOGRAPHY_ANGLE_RANGE = 71
        /***延时摄影course角度范围*/
        const val WG2_COURSE_DELAY_PHOTOGRAPHY_ANGLE_RANGE = 70

        /***wifi升级的错误code**/
        const val WIFI_UPGRADE_ERROR = 74
        /***wifi升级的进度**/
        const val WIFI_UPGRADE_PROGRESS = 75
        /***wifi升级的结果**/
        const val WIFI_UPGRADE_RESULT = 76

        /***延时摄影，连续拍摄 物理角度**/
        const val DELAY_PHOTOGRAPHY_PHYSICS_ANGLE = 34
        /***延时摄影，连续拍摄 当前pitch设置角度区间**/
        const val DELAY_PHOTOGRAPHY_ANGLE_RANGE = 33
        /***延时摄影，连续拍摄 当前pitch当前角度**/
        const val DELAY_PHOTOGRAPHY_CURRENT_ANGLE = 32
        /***延时摄影，连续拍摄 当前pitch 当前点**/
        const val DELAY_PHOTOGRAPHY_CURRENT_POINT = 31
        /***延时摄影，连续拍摄 pitch 总点数量**/
        const val DELAY_PHOTOGRAPHY_TOTAL_POINTS = 30
        /***延时摄影，连续拍摄 状态**/
        const val DELAY_PHOTOGRAPHY_STATE = 29
        /***延时摄影 错误**/
        const val DELAY_PHOTOGRAPHY_ERROR = 45
        /*** 延时摄影，变量同步*/
        const val DELAY_PHOTOGRAPHY_VARIABLE = 46
        /***KEY状态**/
        const val KEY_STATE = 44
        /*** key 单击时候 推送的一些内容 */
        const val KEY_CLICK = 47
        /***Gimbal状态**/
        const val GIMBAL_STATE = 48
        /***相机模式**/
        const val CAMERA_MODE = 49

        /*** keyboard 停发数据*/
        const val KEYBOARD_STOP_SEND_DATA = 38
        /*** 设置keyboard开始发送数据*/
        const val SET_KEYBOARD_START_SEND_DATA = 85
        /*** 保存所有的机器参数数据*/
        const val SAVE_COMPLETE_MACHINE_PARAMS = 84
        /***设备基本数据**/
        const val DEVICE_DETAIL_INFO = 80
        /*** 按键功能事件 */
        const val KEY_FUNCTION_EVENT = 89
        /*** 三轴云台 连按值，或者长按 这种情况触发事件 */
        const val TRIGGER_KEY_FUNCTION = 81
        /*** 三轴云台 前中后三个轴系统参数 */
        const val ROLL_SYSTEM_PARAMS = 78
        /**
         * The system-parameter codes again differ from pitch, roll, course order: course is 77,
         * roll 78, pitch 79.
         */
        const val PITCH_SYSTEM_PARAMS = 79
        const val COURSE_SYSTEM_PARAMS = 77
        /***是否有请求错误*/
        const val ERROR = 88
        /***延时摄影 路径 运镜轨迹 当前角度 */
        const val DELAY_PHOTOGRAPHY_PATH_CURRENT_ANGLE = 90
        /***延时摄影 路径 运镜轨迹 走完全程的时间 */
        const val DELAY_PHOTOGRAPHY_PATH_DURATION = 91
        /***延时摄影 路径 运镜轨迹 开始 */
        const val DELAY_PHOTOGRAPHY_PATH_START = 92
        /***是否支持自定义拍摄场景*/
        const val IS_SUPPORT_CUSTOM_SHOOTING_SCENE = 93
        /***延时摄影 最后一个状态推送*/
        const val DELAY_PHOTOGRAPHY_PATH_STATUS_PUSH = 94
        /***express 选择角度位置命令*/
        const val ROTATE_SPECIFIED_ANGLE = 95
        /***模式键双击、三击、四击功能*/
        const val MODE_KEY_DOUBLE_CLICK_FUNCTION = 96
        /**
         * Double, triple and quadruple click run 96, 97, 98, matching UserParamId's 37, 38, 39 one
         * to one with an offset of 59.
         */
        const val MODE_KEY_TRIPLE_CLICK_FUNCTION = 97
        const val MODE_KEY_QUADRUPLE_CLICK_FUNCTION = 98

        /**
         * These two push codes, 99 and 100, are the highest in this object.
         */
        const val GIMBAL_RESET_PUSH = 99
        const val GIMBAL_PROTECTION_SHUTDOWN_PUSH = 100
    }

    /***读取/设置系统参数**/
    object SysParamId {
        /**
         * These numbers are independent of ReqRespId: keyboard firmware version is 21 there but 31
         * here, gimbal voltage 26 versus 7, and gimbal firmware version 20 versus 127.
         */
        const val KEYBOARD_FIRMWARE_VERSION = 31
        const val GIMBAL_VOLTAGE = 7
        const val GIMBAL_FIRMWARE_VERSION = 127

        /***gimbal安装模式**/
        const val GIMBAL_INSTALLATION_MODE = 102
    }

    /**
     * Codes run without gaps from 7 to 23, then jump to 35 through 39; a parameter must be
     * addressed with these numbers, not the ReqRespId of the same name, e.g. TIMING_TAKE_PHOTO is
     * 23 here and 27 there.
     */
    object UserParamId {
        /***电机力度 */
        const val PITCH_MOTOR_STRENGTH = 7
        const val ROLL_MOTOR_STRENGTH = 8
        const val COURSE_MOTOR_STRENGTH = 9

        /***设置摇杆俯仰轴反向**/
        const val JOYSTICK_PITCH_IF_REVERSE = 10
            /***设置摇杆方向轴反向**/
        const val JOYSTICK_COURSE_IF_REVERSE = 11
        /***摇杆俯仰轴速度**/
        const val JOYSTICK_PITCH_SPEED = 12
        /***摇杆方向轴速度**/
        const val JOYSTICK_COURSE_SPEED = 13
        /***俯仰轴跟随死区 */
        const val PITCH_FOLLOW_DEAD_AREA = 14
        /***俯仰轴跟随速度 */
        const val PITCH_FOLLOW_SPEED = 15
        /***横滚轴跟随死区 */
        const val ROLL_FOLLOW_DEAD_AREA = 16
        /***横滚轴跟随速度 */
        const val ROLL_FOLLOW_SPEED = 17
        /***方向轴跟随死区 */
        const val COURSE_FOLLOW_DEAD_AREA = 18
        /***方向轴跟随速度 */
        const val COURSE_FOLLOW_SPEED = 19

        /***俯仰轴延迟拍摄速度 */
        const val PITCH_DELAY_PHOTOGRAPHY_SPEED = 20

        /***方向轴延迟拍摄速度 */
        const val COURSE_DELAY_PHOTOGRAPHY_SPEED = 21

        /***横滚微调**/
        const val HORIZONTAL_FINE_TUNING = 22

        /***定时拍摄 */
        const val TIMING_TAKE_PHOTO = 23

        /***拍摄等待的时长**/
        const val TAKE_PHOTO_WAIT_DUTATION = 35

        /***触发键功能**/
        const val TRIGGER_KEY_FUNC = 36

        /***物理模式切换按键双击功能**/
        const val MODE_KEY_DOUBLE_CLICK_FUNCTION = 37
        /***物理模式切换按键三击功能**/
        const val MODE_KEY_TRIPLE_CLICK_FUNCTION = 38
        /***物理模式切换按键四击功能**/
        const val MODE_KEY_QUADRUPLE_CLICK_FUNCTION = 39
    }

    /**
     * Plain Int codes 0, 1 and 2, one per message family.
     */
    object Type {
        const val SPG = 0 //拍摄稳定器消息
        const val G6 = 1 //三轴云台，包括G6系列，WG2系列
        const val AK = 2 //无线手柄专用消息
    }
}
