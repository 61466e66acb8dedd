/*
 * The view reports whether a submit worked or whether the user must log in; the presenter sends
 * the text and supplies the product names for the picker.
 */
package com.telnevia.gimbalCamera.contract

import com.telnevia.basic.model.entity.SimpleString
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView

/**
 * Pairs the feedback form with its presenter.
 */
interface FeedbackContract {

    interface View : IView {
        fun onSubmitSuccess()

        fun onSubmitFail()

        fun showNotLoggedInPrompt()
    }

    interface Presenter : IPresenter<View> {
        /**
         * FeedbackActivity passes -1 for both fid and tid when it starts a new thread.
         */
        fun submit(content: String, product: String, fid: Int, tid: Int)

        fun getAllProducts(): List<SimpleString>
    }
}
