/*
 * Edits timed rotation settings: pan speed, tilt speed and photo interval, each chosen from a
 * single-choice list. matchDeviceRotation decides which rows show: tilt is hidden for ROTATION_WG,
 * and photo interval shows only for ROTATION_A. Clicking a row opens a dialog built from the
 * presenter's list and reports the chosen position back. onDataSetChange rewrites the three labels
 * from the presenter's current texts, and Save asks the presenter to store the values.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telnevia.basic.ui.dialog.normal.SingleChoiceDialog
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.GimbalRotationContract
import com.telnevia.gimbal.model.advancesettings.GeneralRotationModel
import com.telnevia.gimbal.model.entity.IntText
import com.telnevia.gimbal.presenter.advancesettings.GimbalRotationPresenter
import com.snail.commons.entity.CheckableItem
import com.snail.commons.utils.ToastUtils

/**
 * 延时转动：水平、俯仰速度与拍照间隔，按设备的转动类型显示
 */
class GimbalRotationActivity : GimbalParamsActivity<GimbalRotationContract.View, GimbalRotationContract.Presenter>(), GimbalRotationContract.View {

    override fun createPresenter(): GimbalRotationContract.Presenter {
        return GimbalRotationPresenter(this, GeneralRotationModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_gimbal_rotation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.rotation) })
        // Read once at creation, so row visibility is not updated afterwards.
        val rotation = presenter.matchDeviceRotation()
        findViewById<View>(R.id.tvPitch).visibility = if (rotation == GimbalRotationContract.ROTATION_WG) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tvPhotoInterval).visibility = if (rotation == GimbalRotationContract.ROTATION_A) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tvCourse).setOnClickListener {
            // true selects the course (pan) list and false the pitch list, both for getSpeedList
            // and for onSpeedSelected.
            choose(presenter.getSpeedList(true)) { presenter.onSpeedSelected(true, it) }
        }
        findViewById<View>(R.id.tvPitch).setOnClickListener {
            choose(presenter.getSpeedList(false)) { presenter.onSpeedSelected(false, it) }
        }
        findViewById<View>(R.id.tvPhotoInterval).setOnClickListener {
            choose(presenter.getPhotoIntervalList()) { presenter.onPhotoIntervalSelected(it) }
        }
        findViewById<View>(R.id.btnSave).setOnClickListener { presenter.save() }
        // Fills the labels once before any presenter callback, so the rows show values
        // immediately.
        onDataSetChange()
    }

    private fun choose(list: ArrayList<CheckableItem<IntText>>, onSelected: (Int) -> Unit) {
        val dialog = SingleChoiceDialog(this, list)
        // Only the list position is passed on, and the presenter maps it back to its own list; the
        // dialog closes after each pick.
        dialog.setOnItemClickListener { _, _, position, _ ->
            onSelected(position)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onDataSetChange() {
        // All three labels are rebuilt, including rows hidden for this rotation type, so every
        // text getter is called each time.
        findViewById<TextView>(R.id.tvCourse).text = "${getString(R.string.course)}: ${presenter.getCourseText()}"
        findViewById<TextView>(R.id.tvPitch).text = "${getString(R.string.pitch)}: ${presenter.getPitchText()}"
        findViewById<TextView>(R.id.tvPhotoInterval).text = "${getString(R.string.photo_interval)}: ${presenter.getPhotoInterval()}"
    }

    override fun showSaveSuccessPrompt() {
        ToastUtils.showShort(R.string.save_success)
    }
}
