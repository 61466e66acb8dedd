/*
 * Takes an e-mail address, offers the accounts used before as suggestions and hands it to the
 * presenter. The presenter answers with the load dialog, an invalid-address toast or navigation.
 * Register opens its own screen on top of this one.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.LoginContract
import com.telnevia.gimbalCamera.model.LoginModel
import com.telnevia.gimbalCamera.presenter.LoginPresenter

/**
 * Log in by e-mail; the accounts used before are offered as the address is typed.
 */
class LoginActivity : BaseMvpActivity<LoginContract.View, LoginContract.Presenter>(), LoginContract.View {
    private var loadDialog: LoadDialog? = null

    override fun createPresenter(): LoginContract.Presenter {
        // Each presenter gets a new LoginModel here.
        return LoginPresenter(this, LoginModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadDialog = LoadDialog(this)
        val etMail = findViewById<AutoCompleteTextView>(R.id.etMail)
        // The suggestions are read once at creation, so accounts added later appear only after the
        // screen is built again.
        etMail.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, presenter.getAccountRecords()))
        findViewById<View>(R.id.btnLogin).setOnClickListener {
            // The text is only trimmed here; judging the address is left to the presenter.
            presenter.login(etMail.text.toString().trim())
        }
        findViewById<View>(R.id.tvRegister).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    override fun showLoading() {
        loadDialog?.show()
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    override fun navigation() {
        // NEW_TASK with CLEAR_TASK clears the task, so back from home cannot return to login or
        // splash.
        startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    override fun showInvalidEmailPrompt() {
        Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show()
    }
}
