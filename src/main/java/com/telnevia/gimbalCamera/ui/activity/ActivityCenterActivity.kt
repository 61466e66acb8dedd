/*
 * Lists activity titles from the server on the shared list screen. A tap asks the presenter for
 * that row's cell and opens its url in the browser. The fetch starts only after the base class has
 * built the list holder.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import com.telnevia.data.remote.entity.ActivityItem
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.ActivityCenterContract
import com.telnevia.gimbalCamera.presenter.ActivityCenterPresenter

/**
 * The list of activities; a row opens its page.
 */
class ActivityCenterActivity :
    BaseNetListActivity<List<ActivityItem.Cell>, ActivityCenterContract.View, ActivityCenterContract.Presenter>(),
    ActivityCenterContract.View {

    override fun createPresenter(): ActivityCenterContract.Presenter {
        return ActivityCenterPresenter(this)
    }

    override fun getTitleResId(): Int {
        return R.string.activity_center
    }

    /**
     * Rows keep the cells' order, so a clicked position maps straight back through getActivity.
     */
    override fun toRows(data: List<ActivityItem.Cell>): List<String?> {
        return data.map { it.title }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must follow super.onCreate, which creates uiHolder; before that, reading it throws.
        uiHolder.lv.setOnItemClickListener { _, _, position, _ -> openUrl(presenter.getActivity(position)?.url) }
        presenter.getActivitys()
    }
}
