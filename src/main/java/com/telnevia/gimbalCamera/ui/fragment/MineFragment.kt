/*
 * Builds the account tab from presenter data, wires each item to its screen, and then lets the
 * presenter load the rest. Changing the avatar takes up to three activity round trips, told apart
 * by request codes. A camera or album pick goes to handleImageSelectResult, and a crop started
 * through navigateToCrop comes back to handleCropResult. The View methods such as setAvatar,
 * showAvatarUpdateFail and showNewestActivity are how the presenter reports back. A version check
 * either shows a toast that the version is newest or hands the prompt to the hosting
 * HomeActivity's presenter.
 */
package com.telnevia.gimbalCamera.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.telnevia.basic.mvp.BaseMvpFragment
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.widget.ArrowItem
import com.telnevia.data.remote.entity.ActivityItem
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.MineContract
import com.telnevia.gimbalCamera.presenter.MinePresenter
import com.telnevia.gimbalCamera.ui.activity.ActivityCenterActivity
import com.telnevia.gimbalCamera.ui.activity.CaptureSkillActivity
import com.telnevia.gimbalCamera.ui.activity.FAQActivity
import com.telnevia.gimbalCamera.ui.activity.FeedbackActivity
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.MyFeedbackActivity
import com.telnevia.gimbalCamera.ui.activity.SettingsActivity
import com.telnevia.gimbalCamera.ui.activity.openUrl

/**
 * The mine tab: account and avatar, the newest activity, the app's version and the way to the
 * other account screens.
 */
class MineFragment : BaseMvpFragment<MineContract.View, MineContract.Presenter>(), MineContract.View {
    /**
     * Created in onViewCreated, so it is null before that and showLoading or hideLoading do
     * nothing until the view exists.
     */
    private var loadDialog: LoadDialog? = null

    override fun createPresenter(): MineContract.Presenter {
        return MinePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDialog = LoadDialog(requireActivity())
        // The account text is read once when the view is built, and this fragment does not refresh
        // it later.
        view.findViewById<TextView>(R.id.tvAccount).text = presenter.getAccount()
        view.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            // Choice index 0 is the first array entry, take photo; any other index is treated as
            // the album.
            AlertDialog.Builder(requireContext())
                .setItems(arrayOf(getString(R.string.take_photo), getString(R.string.select_from_album))) { _, which ->
                    if (which == 0) {
                        startActivityForResult(presenter.getImageByTaskPhotoIntent(), REQUEST_TAKE_PHOTO)
                    } else {
                        startActivityForResult(presenter.getSelectImageFromAblumIntent(), REQUEST_ALBUM)
                    }
                }
                .show()
        }
        // Version text and the new-version marker come from presenter state at creation time; a
        // click asks the presenter to check again, and it answers through versionNewest or
        // showNewVersionInfoPrompt.
        val itemVersion = view.findViewById<ArrowItem>(R.id.itemVersion)
        itemVersion.setValue(presenter.getVersionName())
        itemVersion.setNewViewVisible(presenter.hasNewVersion())
        itemVersion.setOnClickListener { presenter.checkNewVersion(requireContext()) }
        open(R.id.itemActivityCenter, ActivityCenterActivity::class.java)
        open(R.id.itemCaptureSkill, CaptureSkillActivity::class.java)
        open(R.id.itemFeedback, FeedbackActivity::class.java)
        open(R.id.itemMyFeedback, MyFeedbackActivity::class.java)
        open(R.id.itemFaq, FAQActivity::class.java)
        open(R.id.itemSettings, SettingsActivity::class.java)
        // Called last, once every field and listener above is in place.
        presenter.loadData()
    }

    /**
     * Uses requireView, so it may only be called while the fragment's view exists; the activity is
     * started with no extras.
     */
    private fun open(itemId: Int, cls: Class<out Activity>) {
        requireView().findViewById<View>(itemId).setOnClickListener { startActivity(Intent(activity, cls)) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped for every request code, so no presenter method
        // runs for them.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The boolean tells the presenter whether the image came from the camera (true) or the
            // album (false).
            REQUEST_TAKE_PHOTO -> presenter.handleImageSelectResult(true, data)
            REQUEST_ALBUM -> presenter.handleImageSelectResult(false, data)
            // Unlike the two pick results, the crop result passes no intent data on.
            REQUEST_CROP -> presenter.handleCropResult()
        }
    }

    override fun showLoading() {
        loadDialog?.show()
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    override fun versionNewest() {
        Toast.makeText(context, R.string.version_newest, Toast.LENGTH_SHORT).show()
    }

    /**
     * The update prompt and download belong to home.
     */
    override fun showNewVersionInfoPrompt() {
        (activity as? HomeActivity)?.presenter?.handleNewVersion(true)
    }

    /**
     * The crop's result comes back to onActivityResult under REQUEST_CROP.
     */
    override fun navigateToCrop(intent: Intent) {
        startActivityForResult(intent, REQUEST_CROP)
    }

    override fun showAvatarUpdateFail() {
        Toast.makeText(context, R.string.avatar_update_fail, Toast.LENGTH_SHORT).show()
    }

    override fun showNotLoggedInPrompt() {
        Toast.makeText(context, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the declared layout params and not measured pixels, so a MATCH_PARENT or
     * WRAP_CONTENT size arrives as -1 or -2.
     */
    override fun getAvatarViewSize(): IntArray {
        val lp = requireView().findViewById<View>(R.id.ivAvatar).layoutParams
        return intArrayOf(lp.width, lp.height)
    }

    override fun setAvatar(bitmap: Bitmap) {
        requireView().findViewById<ImageView>(R.id.ivAvatar).setImageBitmap(bitmap)
    }

    /**
     * The click reads the presenter's current newest activity and not the argument, so the two
     * must refer to the same item for the text and link to match.
     */
    override fun showNewestActivity(activity: ActivityItem.Cell) {
        val tvNewestActivity = requireView().findViewById<TextView>(R.id.tvNewestActivity)
        tvNewestActivity.text = activity.title
        tvNewestActivity.setOnClickListener { requireActivity().openUrl(presenter.getNewestActivity().url) }
    }

    /**
     * These codes are the only way onActivityResult tells the three results apart, so they must
     * stay distinct.
     */
    companion object {
        private const val REQUEST_TAKE_PHOTO = 1
        private const val REQUEST_ALBUM = 2
        private const val REQUEST_CROP = 3
    }
}
