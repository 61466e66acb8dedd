package com.telnevia.gimbalCamera.contract

import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback

/**
 * Pairs the login screen with its presenter; an account is an e-mail address.
 */
interface LoginContract {

    interface View : IView {
        fun navigation()

        fun showInvalidEmailPrompt()
    }

    interface Presenter : IPresenter<View> {
        /**
         * The address arrives trimmed; a bad one is answered by showInvalidEmailPrompt, a success
         * by navigation.
         */
        fun login(mail: String)

        /**
         * The last accounts logged in with, newest first.
         */
        fun getAccountRecords(): Array<String>
    }

    interface Model : IModel {
        fun login(mail: String, callback: OperateCallback)

        fun getUserFigure(mail: String, callback: LoadCallback<String>)
    }
}
