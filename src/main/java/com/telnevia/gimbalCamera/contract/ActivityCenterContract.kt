/*
 * The view receives the list's load states and cells; the presenter fetches them and hands back
 * the cell behind a given row.
 */
package com.telnevia.gimbalCamera.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.data.remote.entity.ActivityItem
import com.telnevia.gimbalCamera.ui.view.BaseNetListDataMvpView

/**
 * Pairs the activity centre list with its presenter.
 */
interface ActivityCenterContract {

    interface View : BaseNetListDataMvpView<List<ActivityItem.Cell>>

    interface Presenter : IPresenter<View> {
        fun getActivitys()

        /**
         * A null result leaves ActivityCenterActivity with no url, so it opens nothing.
         */
        fun getActivity(position: Int): ActivityItem.Cell?
    }
}
