package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.data.remote.entity.Feedback
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.MyFeedbackContract
import com.telnevia.gimbalCamera.presenter.MyFeedbackPresenter
import com.telnevia.gimbalCamera.ui.view.ServerDataUiHolder

/**
 * The user's feedback threads, newest first; a row shows the feedback and its replies.
 */
class MyFeedbackActivity : BaseMvpActivity<MyFeedbackContract.View, MyFeedbackContract.Presenter>(), MyFeedbackContract.View {
    private lateinit var uiHolder: ServerDataUiHolder

    override fun createPresenter(): MyFeedbackContract.Presenter {
        return MyFeedbackPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_net_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(R.string.my_feedback)
        uiHolder = ServerDataUiHolder(findViewById<FrameLayout>(R.id.container))
        presenter.getFeedbacks()
    }

    override fun exit() {
        finish()
    }

    override fun showLoading() {
        uiHolder.showLoading()
    }

    override fun hideLoading() {
    }

    override fun showNoNetwork() {
        uiHolder.showNoNetwork()
    }

    override fun showNoDataAvailable() {
        uiHolder.showNoData()
    }

    override fun showDataLoaded(data: ArrayList<ArrayList<Feedback.Cell>>) {
        uiHolder.lv.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            data.map { thread -> thread.joinToString("\n") { it.content ?: "" } })
        uiHolder.showDataLoaded()
    }
}
