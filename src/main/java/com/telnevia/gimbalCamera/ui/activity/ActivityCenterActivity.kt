package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.data.remote.entity.ActivityItem
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.ActivityCenterContract
import com.telnevia.gimbalCamera.presenter.ActivityCenterPresenter
import com.telnevia.gimbalCamera.ui.view.ServerDataUiHolder

/**
 * The list of activities; a row opens its page.
 */
class ActivityCenterActivity : BaseMvpActivity<ActivityCenterContract.View, ActivityCenterContract.Presenter>(),
    ActivityCenterContract.View {
    private lateinit var uiHolder: ServerDataUiHolder

    override fun createPresenter(): ActivityCenterContract.Presenter {
        return ActivityCenterPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_net_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(R.string.activity_center)
        uiHolder = ServerDataUiHolder(findViewById<FrameLayout>(R.id.container))
        uiHolder.lv.setOnItemClickListener { _, _, position, _ -> openUrl(presenter.getActivity(position)?.url) }
        presenter.getActivitys()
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

    override fun showDataLoaded(data: List<ActivityItem.Cell>) {
        uiHolder.lv.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, data.map { it.title })
        uiHolder.showDataLoaded()
    }
}
