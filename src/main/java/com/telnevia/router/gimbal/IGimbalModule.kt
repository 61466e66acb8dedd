package com.telnevia.router.gimbal

import android.app.Application
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 云台模块服务
 * 须在 [android.app.Application.onCreate] 中调用 [initGimbalModule] 初始化
 */
interface IGimbalModule : IProvider {

    /**
     *  初始化云台模块
     */
    fun initGimbalModule(application: Application)

    /**
     *  销毁云台模块
     */
    fun destroyGimbalModule()

    /**
     * 开关蓝牙自动连接
     */
    fun setAutoReconnectEnabled(enabled: Boolean)

    /**
     * 切换产品的配置信息
     * 注意：如果同一时间 App 支持多个产品，就需要开发者手动切换不同的产品配置
     * @param context 开发者关闭当前页面的 context
     */
    fun loadProductConfig(context: Context)

    /**
     * 获取云台管理器，提供对云台的基本操作，需先等待蓝牙连接成功
     */
    fun getGimbalService(): IGimbalService

    /**
     * 获取基本功能界面
     */
    fun getGimbalFragment(): Fragment

    /**
     * 获取自动移动云台控制器，需要先等待蓝牙连接成功
     */
    fun getAutoMoveController(): IAutoMoveController

    /**
     * 获取单次移动云台控制器
     */
    fun getSingleTimeMoveController(): ISingleTimeMoveController

    /**
     * 获取延时拍摄路径配置器
     */
    fun getDelayPhotographyPathService(): IDelayPhotographyPathService

    /**
     * 设置 activity 接收 VOLUME_UP 和 VOLUME_DOWN 键的信号（实时向手柄同步角度），并在 [android.app.Activity.onDestroy] 取消注册
     * 调用后需要手动在 [android.app.Activity.onDestroy] 中调用 [destroyGimbalModule]
     */
    fun enableGimbalEventListener(activity: FragmentActivity)

    /**
     *
     * 蓝牙是否有效
     */
    fun isBleActive():Boolean

    /**
     *
     * 云台是否已连接
     */
    fun isGimbalConnected():Boolean
}
