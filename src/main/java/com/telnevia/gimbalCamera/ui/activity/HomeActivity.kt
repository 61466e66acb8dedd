/*
 * Builds home from four tab slots, two of which come from the presenter and may be null. Every
 * present fragment is added hidden to one container, and then only the tab the bottom bar has
 * checked is shown. The presenter is initialized with this activity first and keeps the album's
 * selection state. This activity passes it the activity and permission results. Leaving the album
 * tab or pressing back cancels an album selection first.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.telnevia.basic.interfaces.OnItemCheckedChangeListener
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.HomeContract
import com.telnevia.gimbalCamera.presenter.HomePresenter
import com.telnevia.gimbalCamera.ui.fragment.MineFragment
import com.telnevia.gimbalCamera.ui.fragment.SkillFragment
import com.telnevia.gimbalCamera.widget.BottomTab

/**
 * Home: four tabs (gimbal, skill, album, mine) under the bottom bar. The gimbal and album tabs
 * come from their modules and stay empty while a module is absent.
 */
class HomeActivity : BaseMvpActivity<HomeContract.View, HomeContract.Presenter>(), HomeContract.View {
    /**
     * The array is indexed by bottom-bar position: 0 gimbal, 1 skill, 2 album, 3 mine. Null slots
     * are skipped everywhere.
     */
    private lateinit var tabs: Array<Fragment?>

    override fun createPresenter(): HomeContract.Presenter {
        return HomePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the fragment getters below are read.
        presenter.initialize(this)

        tabs = arrayOf(presenter.gimbalFragment, SkillFragment(), presenter.albumFragment, MineFragment())
        presenter.setAlbumOperateViewContainer(findViewById<ViewGroup>(R.id.albumOperateContainer))
        val transaction = supportFragmentManager.beginTransaction()
        // After a recreation the manager restores the old tab fragments; removing them keeps them
        // from sitting beside the new ones.
        supportFragmentManager.fragments.filter { it.id == R.id.container }.forEach { transaction.remove(it) }
        // Each fragment starts hidden, so that showTab alone decides what is visible.
        tabs.forEach { fragment -> fragment?.let { transaction.add(R.id.container, it).hide(it) } }
        // commitNow attaches the fragments before showTab runs its own transaction.
        transaction.commitNow()

        val bottomTab = findViewById<BottomTab>(R.id.bottomTab)
        bottomTab.setOnTabCheckedChangeListener(OnItemCheckedChangeListener { _, position -> showTab(position) })
        // This applies the initial check; for example, position 1 shows the skill tab and hides
        // the other three.
        showTab(bottomTab.checkedPosition)
    }

    private fun showTab(position: Int) {
        // Moving to any tab but the album ends a pending selection; for example, going from 2 to 3
        // cancels it.
        if (position != 2 && presenter.isAlbumSelecting) {
            presenter.cancelAlbumSelect()
        }
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEachIndexed { i, fragment ->
            fragment?.let { if (i == position) transaction.show(it) else transaction.hide(it) }
        }
        transaction.commitNow()
        // The album is refreshed each time its tab is shown, not only the first time.
        if (position == 2) {
            presenter.refreshAlbum()
        }
    }

    /**
     * Back leaves the album's selection first.
     */
    override fun onBackPressed() {
        if (presenter.isAlbumSelecting) {
            presenter.cancelAlbumSelect()
        } else {
            super.onBackPressed()
        }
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

    override fun showFindNewVersionPrompt(desc: String?, version: String?) {
        // The version and the description fill the message, and only the update button calls
        // updateVersion.
        showAlertDialog(this, getString(R.string.find_new_version, version, desc), getString(R.string.later), getString(R.string.update)) {
            presenter.updateVersion()
        }
    }

    override fun showDownloadingPrompt() {
        Toast.makeText(this, R.string.downloading, Toast.LENGTH_SHORT).show()
    }

    override fun showUpdateFailPrompt() {
        Toast.makeText(this, R.string.update_fail, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is forwarded, and the result code and data are dropped.
        presenter.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
