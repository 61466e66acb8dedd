package com.telnevia.router.gimbal

/**
 * Callbacks from the handheld gimbal; register through IGimbalService.register and remove with
 * unregister to stop receiving events.
 */
interface GimbalStateObserver {
    /**
     * 获取手柄第一云台的角度，同步角度接口
     * [followMode]  跟随模式
     * [courseAngle] 航向角
     * [rollAngle] 横滚角度
     * [pitchAngle] 俯仰角
     */
    fun onGimbalState(followMode: Int, courseAngle:Float, rollAngle:Float, pitchAngle:Float, batLevel: Int)

    /**
     *拍照按钮事件
     */
    fun onPhotoKeyDown()

    /**
     *录像按钮事件
     */
    fun onVideoKeyDown()

    /**
     *调整参数功能按钮事件
     */
    fun onAdjustParam(action: Int, speed: Int)

    /**
     * 变焦功能按钮事件
     */
    fun onZoom(type: Int, speed: Int)

    /**
     * 通知切换相机事件
     */
    fun onSwitchCamera()

    /**
     * 通知切换相机模式事件
     */
    fun onSwitchCameraMode()

    /**
     * 通知切换相机参数设置界面事件
     */
    fun onSwitchCameraParamSetting()

    /**
     * 蓝牙连接状态变化通知
     * [series] 系列
     * [model] 型号
     * [protocolType] 固件类型；0: stm32, 1: nrf52
     * [state] 状态码
     */
    fun onBleConnectionChange(series: String, model: String, protocolType: Int, state: Int)
}
