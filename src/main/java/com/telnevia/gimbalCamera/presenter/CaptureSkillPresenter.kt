/*
 * Fetches capture-skill tutorials from the cloud and serves them to the view by position.
 * getSkills first checks the network, then shows loading and posts a request with the fixed action
 * and type values, converting the JSON reply to SkillTutorial. A non-empty result is reversed,
 * stored in skills and passed to showDataLoaded, while an error, a null body or an empty list
 * shows the no-data state. getSkill answers from the stored list only.
 */
package com.telnevia.gimbalCamera.presenter

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.Utils
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.SkillTutorial
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.contract.CaptureSkillContract
import com.snail.commons.utils.isNetworkAvailable
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import okhttp3.Response

class CaptureSkillPresenter(view: CaptureSkillContract.View) :
    BasePresenter<CaptureSkillContract.View, IModel>(view, null), CaptureSkillContract.Presenter {

    private val cloudRequester: CloudRequester = CloudRequester()

    /**
     * Stays null until the first successful non-empty load, and keeps the earlier list if a later
     * load fails.
     */
    private var skills: List<SkillTutorial.Cell>? = null

    override fun getSkills() {
        if (!isNetworkAvailable(MyApplication.getInstance())) {
            view?.showNoNetwork()
            return
        }
        view?.showLoading()
        getSkills(object : RequestCallback<SkillTutorial> {
            override fun onError(t: Throwable) {
                view?.showNoDataAvailable()
            }

            override fun onSuccess(response: Response, convertedBody: SkillTutorial?) {
                val list: List<SkillTutorial.Cell>? =
                    convertedBody?.result?.reversed()
                if (list.isNullOrEmpty()) {
                    view?.showNoDataAvailable()
                } else {
                    skills = list
                    // The non-null assertion holds because the list was just checked and assigned.
                    view?.showDataLoaded(skills!!)
                }
            }
        })
    }

    override fun getSkill(position: Int): SkillTutorial.Cell? {
        skills?.let {
            // Returns null before any load or when position is not below the list size.
            if (position < it.size) {
                return it[position]
            }
        }
        return null
    }

    private fun getSkills(callback: RequestCallback<SkillTutorial>) {
        cloudRequester.post(HashMap<String, Any>().apply {
            put("action", 7001)
            put("t", 4)
            // The "l" value is 0 for simplified Chinese as reported by Utils, else 1.
            put("l", if (Utils.isSimpleChinese()) 0 else 1)
        }, JsonResponseConverter<SkillTutorial>(SkillTutorial::class.java), callback)
    }

}
