package com.telnevia.gimbalCamera.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.data.remote.entity.Feedback
import com.telnevia.gimbalCamera.ui.view.BaseNetListDataMvpView

/**
 * Pairs the feedback history with its presenter; each inner list is one thread, its first cell
 * the feedback and the rest the replies.
 */
interface MyFeedbackContract {

    /**
     * Each thread becomes one row, its cells' contents one per line.
     */
    interface View : BaseNetListDataMvpView<ArrayList<ArrayList<Feedback.Cell>>> {
        /**
         * The activity finishes on this.
         */
        fun exit()
    }

    interface Presenter : IPresenter<View> {
        fun getFeedbacks()
    }
}
