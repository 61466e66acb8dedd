/*
 * Takes an e-mail address and hands it to the presenter, which answers with the load dialog, an
 * invalid-address toast or navigation to home.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.RegisterContract
import com.telnevia.gimbalCamera.model.RegisterModel
import com.telnevia.gimbalCamera.presenter.RegisterPresenter

/**
 * Register by e-mail, then on to home.
 */
class RegisterActivity : BaseMvpActivity<RegisterContract.View, RegisterContract.Presenter>(), RegisterContract.View {
    private var loadDialog: LoadDialog? = null

    override fun createPresenter(): RegisterContract.Presenter {
        // Each presenter gets a new RegisterModel here.
        return RegisterPresenter(this, RegisterModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_register
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadDialog = LoadDialog(this)
        findViewById<View>(R.id.btnRegister).setOnClickListener {
            // The address is only trimmed; judging it is left to the presenter.
            presenter.register(findViewById<EditText>(R.id.etMail).text.toString().trim())
        }
    }

    override fun showLoading() {
        loadDialog?.show()
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    override fun navigation() {
        // NEW_TASK with CLEAR_TASK clears the task, login included, so back from home leaves the
        // app.
        startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    override fun showInvalidEmailPrompt() {
        Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show()
    }
}
