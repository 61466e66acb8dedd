/*
 * The launcher screen. Its presenter drives the permission checks, the splash image and the choice
 * between home and login, while this activity draws prompts and passes on system callbacks. Both
 * ways out finish this activity, so back never returns to the splash.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.SplashContract
import com.telnevia.gimbalCamera.model.SplashModel
import com.telnevia.gimbalCamera.presenter.SplashPresenter

/**
 * The launcher: asks for permissions, shows the splash image and moves on to home or login.
 */
class SplashActivity : BaseMvpActivity<SplashContract.View, SplashContract.Presenter>(), SplashContract.View {

    override fun createPresenter(): SplashContract.Presenter {
        return SplashPresenter(this, SplashModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showPermissonsExplainPrompt() {
        // OK on the explanation runs the permission check again.
        showMsgDialog(this, R.string.permissions_explain, R.string.ok) { presenter.checkAndRequestPermissions() }
    }

    override fun showRequestPermissionDialog() {
        // Only Retry checks again; No just closes the dialog.
        showAlertDialog(this, getString(R.string.permissions_refused), getString(R.string.no), getString(R.string.retry)) {
            presenter.checkAndRequestPermissions()
        }
    }

    override fun navigateToHomePage() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing means back from home does not land on the splash.
        finish()
    }

    override fun navigateToLoginPage() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * A tap on the image opens its link, when it has one.
     */
    override fun setBackgroundImage(bitmap: Bitmap?, link: String) {
        val ivBg = findViewById<ImageView>(R.id.ivBg)
        // A null bitmap clears the image.
        ivBg.setImageBitmap(bitmap)
        // With an empty link the image gets no click listener, so a tap does nothing.
        if (link.isNotEmpty()) {
            ivBg.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code reaches the presenter.
        presenter.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // super runs first, then the presenter sees the full result.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
