package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.gimbal.model.entity.AutoRotation
import com.telnevia.gimbal.model.entity.IntText
import com.telnevia.gimbal.presenter.IGimbalPresenter
import com.snail.commons.entity.CheckableItem

/**
 * 吊舱云台转动设置界面契约类
 *
 */
interface GimbalRotationContract {
    /**
     * Generic pod rotation screen; the presenter holds the lists and selections, and the view is
     * only told through onDataSetChange to redraw.
     */
    interface View : IView {
        /**
         * 数据集改变
         */
        fun onDataSetChange()

        /**
         * 保存成功提示
         */
        fun showSaveSuccessPrompt()

        /**
         * 读取失败提示
         */
        fun showGetFailedPrompt()

        /**
         * 设置失败提示
         */
        fun showSetFailedPrompt()
    }

    /**
     * Speed and photo-interval choices come from presenter-built CheckableItem lists chosen by
     * position, so a position must index into the list just returned for the same course flag.
     */
    interface Presenter : IPresenter<View>, IGimbalPresenter {
        /**
         * 获取参数
         */
        fun getParams()

        /**
         * 获取转速列表
         *
         * @param course 是否是航向
         * @return 转速列表
         */
        fun getSpeedList(course: Boolean): ArrayList<CheckableItem<IntText>>

        /**
         * 转速选择回调
         *
         * @param course   是否是航向
         * @param position 项目位置
         */
        fun onSpeedSelected(course: Boolean, position: Int)

        /**
         * 获取航向转速
         *
         * @return 航向转速
         */
        fun getCourseText(): String

        /**
         * 获取俯仰转速
         *
         * @return 俯仰转速
         */
        fun getPitchText(): String

        /**
         * 获取拍照间隔列表
         *
         * @return 拍照间隔列表
         */
        fun getPhotoIntervalList(): ArrayList<CheckableItem<IntText>>

        /**
         * 拍照间隔选择回调
         *
         * @param position 项目位置
         */
        fun onPhotoIntervalSelected(position: Int)

        /**
         * 获取拍照间隔值
         *
         * @return 拍照间隔值
         */
        fun getPhotoInterval(): String

        /**
         * 保存
         */
        fun save()

        /**
         * 匹配吊舱类型
         *
         * @return 吊舱类型
         */
        fun matchDeviceRotation(): Int
    }

    /**
     * Every call takes the BleDevice explicitly, so one model can serve any connected pod;
     * matchDeviceRotation returns one of the ROTATION_ constants.
     */
    interface Model : IModel {
        /**
         * 获取参数
         *
         * @param device   吊舱云台连接对象
         * @param refresh  强制从设备端获取数据
         * @param callback 获取结果回调
         */
        fun getParams(device: BleDevice, refresh: Boolean, callback: OnGetCallback<AutoRotation>?)

        /**
         * 设置参数
         *
         * @param device   吊舱云台连接对象
         * @param params   设置参数
         * @param callback 设置结果回调
         */
        fun setParams(device: BleDevice, params: AutoRotation, callback: OnSetCallback?)

        /**
         * 匹配吊舱类型
         *
         * @param device 吊舱云台连接对象
         * @return 吊舱类型
         */
        fun matchDeviceRotation(device: BleDevice): Int
    }

    /**
     * Pod types returned by matchDeviceRotation; values 0 to 2 must stay distinct because callers
     * compare against them.
     */
    companion object {
        const val ROTATION_A: Int = 0
        const val ROTATION_WG: Int = 1
        const val ROTATION_OTHER: Int = 2
    }
}
