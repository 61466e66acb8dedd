/*
 * Fetches the skill tutorials for a product from the cloud and keeps them for lookup by position.
 * When offline, getTutorials shows a no-network state. Otherwise it shows loading and posts a
 * request built by the private overload, whose JSON body is converted to SkillTutorial. A
 * non-empty result is reversed, cached in tutorials and shown. An empty, missing or failed result
 * shows the no-data state. getTutorial reads only from that cache, so it returns null until a load
 * has succeeded.
 */
package com.telnevia.gimbalCamera.presenter

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.Utils
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.contract.TutorialContract
import com.snail.commons.utils.isNetworkAvailable
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import okhttp3.Response
import java.util.Locale

class TutorialPresenter(view: TutorialContract.View) : BasePresenter<TutorialContract.View, IModel>(view, null),
    TutorialContract.Presenter {
    /**
     * Replaced only on a successful, non-empty load. A later empty or failed load keeps the
     * previous list.
     */
    private var tutorials: List<SkillTutorial.Cell>? = null

    override fun getTutorials(product: String) {
        if (MyApplication.instance.isNetworkAvailable()) {
            view?.showLoading()

            getTutorials(product, object : RequestCallback<SkillTutorial> {
                override fun onError(t: Throwable) {
                    view?.showNoDataAvailable()
                }

                override fun onSuccess(response: Response, convertedBody: SkillTutorial?) {
                    if (convertedBody?.result != null && convertedBody.result!!.isNotEmpty()) {
                        // The stored order is the reverse of the server's order, and getTutorial
                        // positions index this reversed list.
                        tutorials = convertedBody.result!!.reversed()
                        view?.showDataLoaded(tutorials!!)
                    } else {
                        view?.showNoDataAvailable()
                    }
                }

            })
        } else {
            view?.showNoNetwork()
        }
    }

    override fun getTutorial(position: Int): SkillTutorial.Cell? {
        return tutorials?.let {
            // A position at or past the end gives null. For a list of 5 items, position 5 returns
            // null.
            if (position < it.size) {
                it[position]
            } else {
                null
            }
        }
    }

    /**
     * A single requester is created with the presenter and reused for every tutorial request.
     */
    private val cloudRequester = CloudRequester()

    private fun getTutorials(product: String, callback: RequestCallback<SkillTutorial>) {
        val parameters = HashMap<String, Any>()
        parameters["action"] = 7001
        // tutorial type
        parameters["t"] = 3
        // language: 0 for Simplified Chinese, 1 otherwise
        parameters["l"] = if (Utils.isSimpleChinese()) 0 else 1
        // product name without spaces, upper-cased
        parameters["p"] = product.replace(" ", "").uppercase(Locale.ENGLISH)
        // For example, a product of "ab c" is sent as "ABC". The converter parses the response
        // body into SkillTutorial before the callback sees it.
        cloudRequester.post(parameters, JsonResponseConverter(SkillTutorial::class.java), callback)
    }

}
