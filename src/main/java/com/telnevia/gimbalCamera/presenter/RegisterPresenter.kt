/*
 * Checks an email address and, if valid, registers it through the model, then moves the view on
 * whether registration succeeds or fails. On success a User keyed by the email, with an account
 * made by User.generateAccount, is saved locally before navigating. An address that fails
 * isEmailAddr never reaches the model and shows a prompt instead.
 */
package com.telnevia.gimbalCamera.presenter

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.util.isEmailAddr
import com.telnevia.data.callback.OperateCallback
import com.telnevia.gimbalCamera.contract.RegisterContract
import com.telnevia.gimbalCamera.model.User

class RegisterPresenter(view: RegisterContract.View, model: RegisterContract.Model) :
    BasePresenter<RegisterContract.View, RegisterContract.Model>(view, model),
    RegisterContract.Presenter {

    override fun register(mail: String) {
        if (mail.isEmailAddr()) {
            view?.showLoading()
            // model!! throws if the presenter was built without a model.
            model!!.register(mail, object : OperateCallback {
                override fun onSuccess() {
                    view?.hideLoading()
                    val user = User()
                    user.uniqueId = mail
                    user.account = User.generateAccount(user.uniqueId, 3)
                    user.save()
                    view?.navigation()
                }

                // An error still navigates, but no local User is saved on this path.
                override fun onError(t: Throwable?) {
                    view?.hideLoading()
                    view?.navigation()
                }
            })
        } else {
            view?.showInvalidEmailPrompt()
        }
    }
}
