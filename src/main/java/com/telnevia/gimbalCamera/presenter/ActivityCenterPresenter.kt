/*
 * Loads a list of activity items from the cloud and lets the view fetch single items by position.
 * getActivitys checks the network, shows loading and posts the request through getActivities,
 * whose JSON reply is converted to ActivityItem. On success the result list is reversed, kept in
 * activitys and handed to the view. getActivity reads only from that kept list, so it returns null
 * until a load has succeeded.
 */
package com.telnevia.gimbalCamera.presenter

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.Utils
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.ActivityItem
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.contract.ActivityCenterContract
import com.snail.commons.utils.isNetworkAvailable
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import okhttp3.Response

class ActivityCenterPresenter(view: ActivityCenterContract.View) :
    BasePresenter<ActivityCenterContract.View, IModel>(view, null),
    ActivityCenterContract.Presenter {

    private val cloudRequester: CloudRequester = CloudRequester()

    /**
     * Holds the last non-empty reversed result; a failed or empty load leaves it unchanged.
     */
    private var activitys: List<ActivityItem.Cell>? = null

    override fun getActivitys() {
        if (!isNetworkAvailable(MyApplication.getInstance())) {
            view?.showNoNetwork()
            return
        }
        view?.showLoading()
        getActivities(object : RequestCallback<ActivityItem> {
            override fun onError(t: Throwable) {
                view?.showNoDataAvailable()
            }

            override fun onSuccess(response: Response, convertedBody: ActivityItem?) {
                val list: List<ActivityItem.Cell>? =
                    convertedBody?.result?.reversed()
                if (list.isNullOrEmpty()) {
                    view?.showNoDataAvailable()
                } else {
                    activitys = list
                    view?.showDataLoaded(activitys!!)
                }
            }
        })
    }

    override fun getActivity(position: Int): ActivityItem.Cell? {
        activitys?.let {
            // A position at or past the end gives null, e.g. with three items position 3 returns
            // null.
            if (position < it.size) {
                return it[position]
            }
        }
        return null
    }

    private fun getActivities(callback: RequestCallback<ActivityItem>) {
        cloudRequester.post(HashMap<String, Any>().apply {
            put("action", 6001)
            // Sends 0 when Utils reports simplified Chinese, otherwise 1.
            put("l", if (Utils.isSimpleChinese()) 0 else 1)
        }, JsonResponseConverter<ActivityItem>(ActivityItem::class.java), callback)
    }


}
