package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.data.DelayPhotographyVariable
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.gimbal.model.entity.AutoRotation
import com.telnevia.gimbal.presenter.IGimbalPresenter

/**
 * A 吊舱云台转动设置界面契约类
 *
 */
interface GimbalRotationAkContract {
    /**
     * Rotation screen for the A pod; besides the parameters it shows the time-lapse state and can
     * hide the state layout and the photo-count views.
     */
    interface View : IView {
        /**
         * 设置状态布局可见性
         *
         * @param visible 可见性
         */
        fun setStateLayoutVisibility(visible: Boolean)

        /**
         * 设置拍照次数视图可见性
         *
         * @param visible 可见性
         */
        fun setPhotoNumViewsVisibility(visible: Boolean)

        /**
         * 更新延时摄影状态机
         *
         * @param state 状态机
         */
        fun updateState(state: DelayPhotographyVariable)

        /**
         * 更新参数
         *
         * @param params 设置对象
         */
        fun udpateParams(params: AutoRotation)

        /**
         * 保存设置成功提示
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

        /**
         * 显示非法设置提示
         */
        fun showInvalidSettingPrompt()

        /**
         * 显示拍照停留时间不能大于拍照间隔提示
         */
        fun showPhotoStopTimeCannotGtPhotoIntervalPrompt()

        /**
         * 显示最大转动时间不能小于拍照间隔提示
         */
        fun showMaximumRotationTimeCannotLtPhotoIntervalPrompt()
    }

    /**
     * save takes raw text from input fields; checking it is the presenter's job, which reports bad
     * input through showInvalidSettingPrompt, the stop-time and rotation-time prompts or
     * showSetFailedPrompt.
     */
    interface Presenter : IPresenter<View>, IGimbalPresenter {
        /**
         * 获取参数
         */
        fun getParams()

        /**
         * 保存
         *
         * @param course             航向转速
         * @param pitch              俯仰转速
         * @param photoInterval      拍照间隔
         * @param photoExp           拍照曝光
         */
        fun save(course: String, pitch: String, photoInterval: String, photoExp: String)
    }

    /**
     * Model with no device parameter, unlike GimbalRotationContract.Model; refresh set to true
     * forces a read from the device instead of any held value, and both callbacks may be null.
     */
    interface Model : IModel {
        /**
         * 获取参数
         *
         * @param refresh  强制从设备端获取数据
         * @param callback 获取结果回调
         */
        fun getParams(refresh: Boolean, callback: OnGetCallback<AutoRotation>?)

        /**
         * 设置参数
         *
         * @param params   设置参数
         * @param callback 设置结果回调
         */
        fun setParams(params: AutoRotation, callback: OnSetCallback?)
    }
}
