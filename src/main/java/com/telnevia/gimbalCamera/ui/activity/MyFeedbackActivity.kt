/*
 * Lists the user's feedback threads on the shared list screen, one row per thread with the
 * feedback and its replies on separate lines. The fetch starts after the base class has built the
 * list holder, and the presenter can close the screen through exit.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import com.telnevia.data.remote.entity.Feedback
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.MyFeedbackContract
import com.telnevia.gimbalCamera.presenter.MyFeedbackPresenter

/**
 * The user's feedback threads, newest first; a row shows the feedback and its replies.
 */
class MyFeedbackActivity :
    BaseNetListActivity<ArrayList<ArrayList<Feedback.Cell>>, MyFeedbackContract.View, MyFeedbackContract.Presenter>(),
    MyFeedbackContract.View {

    override fun createPresenter(): MyFeedbackContract.Presenter {
        return MyFeedbackPresenter(this)
    }

    override fun getTitleResId(): Int {
        return R.string.my_feedback
    }

    override fun toRows(data: ArrayList<ArrayList<Feedback.Cell>>): List<String?> {
        // For example, a thread of "A" with a reply of "B" shows as "A\nB", and a null content
        // becomes an empty line.
        return data.map { thread -> thread.joinToString("\n") { it.content ?: "" } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.getFeedbacks()
    }

    /**
     * This lets the presenter close the screen.
     */
    override fun exit() {
        finish()
    }
}
