/*
 * Pairs the gimbal joystick settings screen with its presenter. get fetches a JoystickSetting and
 * set writes one. The view receives the fetched object through updateParams, and success or
 * failure through the prompt methods.
 */
package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.gimbal.presenter.IGimbalPresenter

/**
 * 云台摇杆设置界面契约类
 *
 */
interface GimbalRockerContract {
    interface View : IView {
        /**
         * 更新参数
         *
         * @param params 设置对象
         */
        fun updateParams(params: JoystickSetting)

        /**
         * 显示设置成功提示
         */
        fun showSetSuccessPrompt()

        /**
         * 显示获取失败提示
         */
        fun showGetFailedPrompt()

        /**
         * 显示设置失败提示
         */
        fun showSetFailedPrompt()
    }

    /**
     * Neither get nor set takes a callback, so results come back only through the View methods.
     */
    interface Presenter : IPresenter<View>, IGimbalPresenter {
        /**
         * 获取
         */
        fun get()

        /**
         * 设置
         *
         * @param rockerSetting 设置对象
         */
        fun set(rockerSetting: JoystickSetting)
    }
}
