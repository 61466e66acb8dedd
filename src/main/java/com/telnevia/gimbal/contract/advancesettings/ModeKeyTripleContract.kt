/*
 * Declares empty view and presenter types for the triple click mode key screen, with nothing
 * beyond the base MVP and gimbal presenter interfaces.
 */
package com.telnevia.gimbal.contract.advancesettings

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IGimbalPresenter

/**
 * 模式键三击配置界面契约类
 *
 */
interface ModeKeyTripleContract {
    interface View : IView

    interface Presenter : IPresenter<View>, IGimbalPresenter
}
