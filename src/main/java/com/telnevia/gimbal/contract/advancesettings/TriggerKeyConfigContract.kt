/*
 * Declares the view and presenter pair for the trigger key setting: the presenter's get and set
 * calls pair with the view's updateParams and success or failure prompts.
 */
package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface TriggerKeyConfigContract {

    interface View : IView {

        /**
         * The key is passed as a plain Int code.
         */
        fun updateParams(key: Int)

        fun showGetFailedPrompt()

        fun showSetSuccessPrompt()

        fun showSetFailedPrompt()

    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        /**
         * 获取扳机键配置
         */
        fun get()

        /**
         *  设置扳机键配置
         */
        fun set(key: Int)

    }

}
