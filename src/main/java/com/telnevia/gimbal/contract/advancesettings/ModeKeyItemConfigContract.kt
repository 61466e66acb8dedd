/*
 * Pairs the screen that rebinds a single mode key item with its presenter. set applies the change,
 * and the view shows a success or failure prompt.
 */
package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IGimbalPresenter

/**
 * 模式键项配置界面契约类
 *
 */
interface ModeKeyItemConfigContract {
    interface View : IView {
        /**
         * 显示设置成功提示
         */
        fun showSetSuccessPrompt()

        /**
         * 显示设置失败提示
         */
        fun showSetFailedPrompt()
    }

    /**
     * Both the original and the new function ID are passed, so the presenter gets the previous
     * binding along with the new one.
     */
    interface Presenter : IPresenter<View>, IGimbalPresenter {
        /**
         * 设置
         * @param itemId         项目ID（双击绑定、三击绑定、四击绑定）
         * @param originFuncId   原有模式键功能项
         * @param newFuncId      新选择的模式键功能项
         */
        fun set(itemId: Int, originFuncId: Int, newFuncId: Int)
    }
}
