package com.telnevia.router.gimbal

import androidx.fragment.app.FragmentActivity

/**
 * Gimbal operations; per the module contract these need an established Bluetooth connection first.
 */
interface IGimbalService {

    /**
     * Opens the settings screen hosted by the given activity.
     */
    fun goSettings(activity: FragmentActivity)

    /**
     * Opens the Bluetooth device scan screen from the given activity.
     */
    fun goScan(activity: FragmentActivity)

    /**
     * 注册观察者
     */
    fun register(observer: GimbalStateObserver)

    /**
     * 取消注册观察者
     */
    fun unregister(observer: GimbalStateObserver)

    /**
     * 遥感操作云台姿态变化
     *
     * 与 [setFollowMode] 互斥使用
     * 此前如果调用过 [setFollowMode]，需要先[setFollowMode(LOCK)]切换云台模式到锁定模式
     *
     * 自由跟随模式下：设置云台速度
     *
     * 锁定模式下：设置控制角度值
     *
     * @param roll 是否锁定模式，该值需要跟SDK内置[GimbalState.FollowMode]状态保持一致。：
     * true: 锁定模式
     * false: 跟随模式
     * @param course 航向轴摇杆角度值
     * @param pitch 俯仰轴摇杆角度值
     *
     */
    fun controlJoystick(roll: Boolean, course: Int, pitch: Int)

    /**
     * 获取摇杆参数，通过摇杆通道输出转速
     * @param courseMaxSpeed 航向最大转速
     * @param courseForce 航向灵敏度
     * @param pitchMaxSpeed 俯仰最大转速
     * @param pitchForce 俯仰灵敏度
     * @param callback 返回航向和俯仰最大转速，[courseMaxSpeed]< 0或者[pitchMaxSpeed] < 0为返回错误
     */
    fun getJoystickParams(callback: (courseMaxSpeed:Int, courseForce:Int, pitchMaxSpeed:Int, pitchForce:Int) -> Unit)

    /**
     * 根据产品配置返回航向与俯仰是否控制同一个VIMBLE2
     */
    fun isPitchJoystickControlSameVimble2(): Boolean

    /**
     * 获取云台的安装模式
     * @param callback 返回云台安装模式，-1为错误
     */
    fun getGimbalInstallationMode(callback: ((Int) -> Unit))

    /**
     * 云台跟随模式
     * 注意：如果不需要使用跟随模式，不应该调用该方法
     * @param mode 具体参考 [GimbalState.FollowMode]
     */
    fun setFollowMode(mode: Int)

    /**
     * 通知相机模式状态变化
     * @param mode 相机模式：1 视频，2 照片，3 延时摄影
     */
    fun pushCameraModeChange(mode: Int)
}
