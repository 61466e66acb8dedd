package com.telnevia.gimbalCamera.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showPermissonsExplainPrompt() {
        AlertDialog.Builder(this)
            .setMessage(R.string.permissions_explain)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> presenter.checkAndRequestPermissions() }
            .show()
    }

    override fun showRequestPermissionDialog() {
        showPermissionsRefused(this) { presenter.checkAndRequestPermissions() }
    }

    override fun navigateToHomePage() {
        startActivity(Intent(this, HomeActivity::class.java))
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
        ivBg.setImageBitmap(bitmap)
        if (link.isNotEmpty()) {
            ivBg.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
