/*
 * Pairs the mode key configuration screen with its presenter. getData loads the bindings, and the
 * view then receives one function ID each for double, triple and quadruple clicks, or a failure
 * prompt.
 */
package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IGimbalPresenter

/**
 * 模式键配置界面契约类
 *
 */
interface ModeKeyConfigContract {
    interface View : IView {
        /**
         * 更新双击按钮的组合功能
         *
         * @param funcId 组合功能ID
         */
        fun updateDoubleClickFunc(funcId: Int)

        /**
         * 更新三击按钮的组合功能
         *
         * @param funcId 组合功能ID
         */
        fun updateTripleClickFunc(funcId: Int)

        /**
         * 更新四击按钮的组合功能
         *
         * @param funcId 组合功能ID
         */
        fun updateQuadrupleClickFunc(funcId: Int)

        /**
         * 显示获取失败提示
         */
        fun showGetFailedPrompt()
    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {
        /**
         * 获取数据
         */
        fun getData()
    }

    /**
     * These are item IDs for the three click bindings, numbered 0 to 2 in click order. The itemId
     * parameter of ModeKeyItemConfigContract.Presenter.set is documented as one of these bindings.
     */
    companion object {
        const val ITEM_DOUBLE_CLICK: Int = 0
        const val ITEM_TRIPLE_CLICK: Int = 1
        const val ITEM_QUADRUPLE_CLICK: Int = 2
    }
}
