/*
 * Pairs the gimbal follow settings screen with its presenter. get fetches a FollowSetting and set
 * writes one. The view receives the fetched object through updateParams, and success or failure
 * through the prompt methods.
 */
package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.data.FollowSetting
import com.telnevia.gimbal.presenter.IGimbalPresenter

/**
 * 云台跟随设置界面契约类
 *
 */
interface GimbalFollowContract {
    interface View : IView {
        /**
         * 更新参数
         *
         * @param params 设置对象
         */
        fun updateParams(params: FollowSetting)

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
         * @param followSetting 设置对象
         */
        fun set(followSetting: FollowSetting)
    }
}
