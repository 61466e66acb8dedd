/*
 * Lets the user write feedback about a product chosen from the presenter's list and send it. A
 * load dialog covers the request. Success shows a toast and closes the screen; failure shows a
 * toast and keeps the text for another try.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.FeedbackContract
import com.telnevia.gimbalCamera.presenter.FeedbackPresenter

/**
 * Sends a new feedback about the chosen product.
 */
class FeedbackActivity : BaseMvpActivity<FeedbackContract.View, FeedbackContract.Presenter>(), FeedbackContract.View {
    /**
     * The dialog is created in onCreate; the safe calls skip show and dismiss before then.
     */
    private var loadDialog: LoadDialog? = null

    override fun createPresenter(): FeedbackContract.Presenter {
        return FeedbackPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_feedback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadDialog = LoadDialog(this)
        val spProduct = findViewById<Spinner>(R.id.spProduct)
        // The spinner items are the product texts, which is why selectedItem is cast to String
        // below.
        spProduct.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, presenter.getAllProducts().map { it.text })
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
            // Text that is empty or only whitespace trims to empty and is never sent.
            if (content.isNotEmpty()) {
                // A new thread: no feedback it answers, no one it is to
                presenter.submit(content, spProduct.selectedItem as String, -1, -1)
            }
        }
    }

    override fun showLoading() {
        loadDialog?.show()
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    override fun onSubmitSuccess() {
        Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show()
        // Closing here ends the screen only after a confirmed submit.
        finish()
    }

    override fun onSubmitFail() {
        // The screen stays open, so the same text can be sent again.
        Toast.makeText(this, R.string.submit_fail, Toast.LENGTH_SHORT).show()
    }

    override fun showNotLoggedInPrompt() {
        // The dialog is closed before the toast, because no submit result will follow to close it.
        hideLoading()
        Toast.makeText(this, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
    }
}
