/*
 * The view either navigates on or flags a bad address; the presenter passes the mail to the model,
 * which answers through an OperateCallback.
 */
package com.telnevia.gimbalCamera.contract

import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.data.callback.OperateCallback

/**
 * Pairs the register screen with its presenter.
 */
interface RegisterContract {

    interface View : IView {
        fun navigation()

        fun showInvalidEmailPrompt()
    }

    interface Presenter : IPresenter<View> {
        fun register(mail: String)
    }

    interface Model : IModel {
        /**
         * The model answers asynchronously through the callback instead of a return value.
         */
        fun register(mail: String, callback: OperateCallback)
    }
}
