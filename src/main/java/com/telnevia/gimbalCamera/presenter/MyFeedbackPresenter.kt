/*
 * Loads the logged-in user's feedback and hands it to the view grouped into conversations.
 * getFeedbacks checks the preconditions in order. With no logged-in user the view exits. When
 * offline the view shows a no-network state. Otherwise it shows loading and asks the feedback data
 * source for every cell under the user's unique id. The load callback groups the cells by
 * top-level fid and passes the groups, newest fid first, to the view. An unavailable result goes
 * to showNoDataAvailable instead.
 */
package com.telnevia.gimbalCamera.presenter

import android.util.SparseArray
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.data.DataSourceFactory
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.remote.entity.Feedback
import com.telnevia.data.remote.source.FeedbackDataSource
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.contract.MyFeedbackContract
import com.telnevia.gimbalCamera.model.User
import com.snail.commons.utils.isNetworkAvailable

class MyFeedbackPresenter(view: MyFeedbackContract.View) : BasePresenter<MyFeedbackContract.View, IModel>(view, null),
    MyFeedbackContract.Presenter {
    private val dataSource = DataSourceFactory.getDataSource(FeedbackDataSource::class.java)

    override fun getFeedbacks() {
        val user = User.getLoginedInUser()
        if (user == null) {
            view?.exit()
            return
        }

        if (MyApplication.instance.isNetworkAvailable()) {
            view?.showLoading()

            dataSource.getFeedback(user.uniqueId, object : LoadCallback<List<Feedback.Cell>> {
                override fun onLoaded(data: List<Feedback.Cell>) {
                    val feedbacks = arrayListOf<ArrayList<Feedback.Cell>>()

                    // group replies under their top-level feedback, keyed by fid
                    val feedbackArray = SparseArray<ArrayList<Feedback.Cell>>()
                    data.forEach {
                        // A parentFid of -1 starts a new group keyed by the cell's own fid. A
                        // reply is added only if its parent's group already exists, so a reply
                        // that comes before its parent in data, or whose parent is absent, is
                        // dropped.
                        if (it.parentFid == -1) {
                            val list = arrayListOf<Feedback.Cell>()
                            list.add(it)
                            feedbackArray.put(it.fid, list)
                        } else {
                            feedbackArray[it.parentFid]?.add(it)
                        }
                    }

                    val tmp = arrayListOf<ArrayList<Feedback.Cell>>()

                    // SparseArray keeps its keys in ascending order, so the groups are read out
                    // sorted by fid, and reversing puts the highest fid first. For example, fids
                    // 3, 7 and 12 come out as 12, 7, 3.
                    for (i in 0 until feedbackArray.size()) {
                        val cells = feedbackArray.valueAt(i)
                        tmp.add(cells)
                    }
                    tmp.reverse()

                    // The list is always new at this point, so clear() removes nothing.
                    feedbacks.clear()
                    feedbacks.addAll(tmp)

                    view?.showDataLoaded(feedbacks)
                }

                override fun onDataNotAvailable() {
                    view?.showNoDataAvailable()
                }
            })
        } else {
            view?.showNoNetwork()
        }
    }
}
