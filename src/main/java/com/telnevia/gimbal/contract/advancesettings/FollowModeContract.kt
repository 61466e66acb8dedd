/*
 * Pairs the follow mode settings screen with its presenter. getMode reads the mode and setMode
 * writes it, and the view learns the outcome through onModeChange and onSetResult.
 */
package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IGimbalPresenter

/**
 * 联动模式界面契约类
 *
 */
interface FollowModeContract {
    interface View : IView {
        /**
         * 获取联动模式成功
         *
         * @param mode 联动模式
         */
        fun onModeChange(mode: Int)

        /**
         * 设置联动模式结果
         *
         * @param result 联动模式设置结果
         */
        fun onSetResult(result: Boolean)
    }

    /**
     * The mode is a plain Int, so view and presenter must agree on its values. The two support
     * checks let the view decide which modes to offer.
     */
    interface Presenter : IPresenter<View>, IGimbalPresenter {
        /**
         * 获取联动模式
         *
         */
        fun getMode()

        /**
         * 设置联动模式
         *
         * @param mode 联动模式
         */
        fun setMode(mode: Int)

        /**
         * 是否支持航向俯仰联动模式
         */
        fun supportCoursePitchFollowMode(): Boolean

        /**
         * 是否支持全联动模式
         */
        fun supportFullFollowMode(): Boolean
    }
}
