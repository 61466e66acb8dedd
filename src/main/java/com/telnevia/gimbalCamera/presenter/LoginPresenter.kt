/*
 * Validates an email, logs in through the model and, on success, stores the email and a generated
 * account on the logged-in User (or a new one) before fetching its avatar URL. The view shows a
 * loading state while the model works. Navigation follows whether or not the avatar lookup, or
 * even the login itself, succeeds. Only an invalid email stops the flow, with a prompt.
 */
package com.telnevia.gimbalCamera.presenter

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.util.isEmailAddr
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.gimbalCamera.contract.LoginContract
import com.telnevia.gimbalCamera.model.User

class LoginPresenter(view: LoginContract.View, model: LoginContract.Model) : BasePresenter<LoginContract.View,
        LoginContract.Model>(view, model), LoginContract.Presenter {
    /**
     * Read once when the presenter is built, so getAccountRecords returns this same array even
     * after later logins.
     */
    private val records: Array<String> = User.getLoginRecords()
    override fun login(mail: String) {
        if (mail.isEmailAddr()) {
            view?.showLoading()
            model!!.login(mail, object : OperateCallback {
                override fun onSuccess() {
                    // 登录成功
                    val user = user
                    user.uniqueId = mail
                    user.account = User.generateAccount(user.uniqueId,3)
                    user.save()
                    model!!.getUserFigure(mail, object : LoadCallback<String> {
                        override fun onLoaded(data: String) {
                            // 登录成功后获取用户修改的头像
                            user.figureUrl = data
                            user.save()
                            view?.hideLoading()
                            view?.navigation()
                        }

                        override fun onDataNotAvailable() {
                            view?.hideLoading()
                            view?.navigation()
                        }
                    })
                }

                override fun onError(t: Throwable?) {
                    view?.hideLoading()
                    // 登录出错时仍视为登录成功
                    val user = user
                    user.uniqueId = mail
                    user.account = User.generateAccount(user.uniqueId,3)
                    user.save()
                    view?.navigation()
                }
            })
        } else {
            view?.showInvalidEmailPrompt()
        }
    }

    private val user: User
        private get() {
            val user = User.getLoginedInUser()
            return user ?: User()
        }

    override fun getAccountRecords(): Array<String> {
        return records
    }
}
