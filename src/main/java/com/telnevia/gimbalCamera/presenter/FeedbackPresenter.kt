/*
 * Sends user feedback through a FeedbackDataSource and supplies a fixed product list for the view
 * to offer. submit shows loading, then prefixes the user's text with the Android release, phone
 * model, chosen product and app name. It sends this only when a logged-in user exists, using that
 * user's uniqueId. Both callbacks hide loading before reporting the outcome. getAllProducts
 * returns the list built in init, in the order it was filled.
 */
package com.telnevia.gimbalCamera.presenter

import android.os.Build
import com.telnevia.basic.model.entity.SimpleString
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.data.DataSourceFactory
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.remote.source.FeedbackDataSource
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.FeedbackContract
import com.telnevia.gimbalCamera.model.User

class FeedbackPresenter(view: FeedbackContract.View) :
    BasePresenter<FeedbackContract.View, IModel>(view, null),
    FeedbackContract.Presenter {

    /**
     * The data source comes from DataSourceFactory keyed by its class rather than being built
     * here.
     */
    private val dataSource: FeedbackDataSource =
        DataSourceFactory.getDataSource(FeedbackDataSource::class.java)

    /**
     * Filled once in init; getAllProducts hands out this same list object.
     */
    private val products = ArrayList<SimpleString>()

    /**
     * Entries are added in a fixed order, which becomes the order the view receives.
     */
    init {
        products.add(SimpleString("AK4000"))
        products.add(SimpleString("AK2000"))
        products.add(SimpleString("SPG2"))
        products.add(SimpleString("WG2X"))
        products.add(SimpleString("G6 Plus"))
        products.add(SimpleString("G6"))
        products.add(SimpleString("Vimble2"))
        products.add(SimpleString("ELLA"))
        products.add(SimpleString("a2000"))
        products.add(SimpleString("a1000"))
        products.add(SimpleString("G5GS"))
        products.add(SimpleString("SPG C"))
        products.add(SimpleString("G360"))
        products.add(SimpleString("G5"))
        products.add(SimpleString("MG Lite"))
        products.add(SimpleString("MG V2"))
        products.add(SimpleString("Vimble C"))
        products.add(SimpleString("SPG Plus"))
        products.add(SimpleString("SPG Live"))
        products.add(SimpleString("SPG"))
        products.add(SimpleString("WG2"))
    }

    override fun submit(content: String, product: String, fid: Int, tid: Int) {
        view?.showLoading()
        // For content "Hi" and product "P" the text becomes "[OS: Android<release>, Phone:
        // <model>, Gimbal: P, App: <app name> with a fixed version tag] Hi".
        val phoneInfo = String.format(
            "[OS: Android%s, Phone: %s, Gimbal: %s, App: %s V1.0.2] %s",
            Build.VERSION.RELEASE,
            Build.MODEL,
            product,
            MyApplication.getInstance().getString(R.string.app_name),
            content
        )

        // Feedback is tied to the logged-in account, so nothing is sent without one.
        val user = User.getLoginedInUser()
        if (user != null) {
            // The product goes both inside the prefixed text and as its own argument, and fid and
            // tid pass through unchanged.
            dataSource.submitFeedback(user.uniqueId, phoneInfo, product, fid, tid, object : OperateCallback {
                override fun onSuccess() {
                    // Loading is hidden first so the view leaves its loading state before it shows
                    // the result.
                    view?.hideLoading()
                    view?.onSubmitSuccess()
                }

                override fun onError(t: Throwable?) {
                    view?.hideLoading()
                    view?.onSubmitFail()
                }
            })
        } else {
            // In this branch no request is made and the view only prompts the user to log in.
            view?.showNotLoggedInPrompt()
        }
    }

    override fun getAllProducts(): List<SimpleString> {
        return products
    }

}
