/*
 * Shows and edits the AK delayed-rotation settings. Each of the four value fields opens a
 * NewRotationTimeDialog that starts from the field's current text, and the text the dialog returns
 * replaces the field. Save sends the four field texts, as strings, to the presenter. The presenter
 * fills the page through udpateParams (durations shown as hh:mm:ss from seconds), reports running
 * progress through updateState and the state/photo-count visibility methods, and reports save
 * outcomes through the prompt methods.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.BleManager
import com.telnevia.ble.data.DelayPhotographyVariable
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.GimbalRotationAkContract
import com.telnevia.gimbal.dialog.NewRotationTimeDialog
import com.telnevia.gimbal.model.advancesettings.GimbalRotationAkModel
import com.telnevia.gimbal.model.entity.AutoRotation
import com.telnevia.gimbal.presenter.advancesettings.GimbalRotationAkPresenter
import com.snail.commons.utils.ToastUtils

/**
 * AK 系列的延时转动：水平、俯仰转动时长（时:分:秒），拍照间隔与曝光时间（秒），以及转动中的状态
 */
class GimbalRotationAkActivity : GimbalParamsActivity<GimbalRotationAkContract.View, GimbalRotationAkContract.Presenter>(), GimbalRotationAkContract.View {

    override fun createPresenter(): GimbalRotationAkContract.Presenter {
        // The model is built over the active BLE device, so a device must be active when the page
        // opens; the `!!` throws if getActiveDevice() returns null.
        return GimbalRotationAkPresenter(this, GimbalRotationAkModel(BleManager.instance.getActiveDevice()!!))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_gimbal_rotation_ak
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.rotation) })
        for (id in intArrayOf(R.id.tvCourse, R.id.tvPitch, R.id.tvPhotoInterval, R.id.tvPhotoExp)) {
            val tv = findViewById<TextView>(id)
            tv.setOnClickListener {
                // The dialog is seeded with the field's current text, so it opens at the value
                // already shown.
                val dialog = NewRotationTimeDialog(this, Bundle().apply { putString(NewRotationTimeDialog.TIME_DATA, tv.text.toString()) })
                dialog.setRotationDialogListener(object : NewRotationTimeDialog.RotationDialogListener {
                    override fun onDialogResult(data: Bundle) {
                        // The returned string replaces the field text as it is, with no parsing
                        // here, so Save later sends whatever format the dialog produced.
                        tv.text = data.getString(NewRotationTimeDialog.RETURN_TIME_DATA)
                    }
                })
                dialog.show()
            }
        }
        findViewById<View>(R.id.btnSave).setOnClickListener {
            // Values go out as the displayed text; turning the hh:mm:ss and seconds strings into
            // numbers is not done in this class.
            presenter.save(text(R.id.tvCourse), text(R.id.tvPitch), text(R.id.tvPhotoInterval), text(R.id.tvPhotoExp))
        }
    }

    private fun text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Seconds become hours, minutes and seconds, each padded to two digits. For example, 3725
     * gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so "01:02:05". Hours are not capped,
     * so 360000 gives "100:00:00".
     */
    private fun formatTime(seconds: Int) = String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

    override fun setStateLayoutVisibility(visible: Boolean) {
        findViewById<View>(R.id.tvState).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setPhotoNumViewsVisibility(visible: Boolean) {
        findViewById<View>(R.id.tvPhotoNum).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun updateState(state: DelayPhotographyVariable) {
        // Two lines, course and then pitch, each with its current angle and its remaining time
        // formatted like the duration fields.
        findViewById<TextView>(R.id.tvState).text = "${getString(R.string.course)} ${state.courseCurrentAngle}° ${formatTime(state.courseRemainTime)}\n" +
                "${getString(R.string.pitch)} ${state.pitchCurrentAngle}° ${formatTime(state.pitchRemainTime)}"
        // The photos string is formatted with the taken count and the total count as its two
        // arguments.
        findViewById<TextView>(R.id.tvPhotoNum).text = getString(R.string.photos, state.photosTaken, state.photosTotal)
    }

    override fun udpateParams(params: AutoRotation) {
        // Course and pitch arrive in seconds and are shown as hh:mm:ss; the photo interval and
        // exposure are shown as plain numbers.
        findViewById<TextView>(R.id.tvCourse).text = formatTime(params.course)
        findViewById<TextView>(R.id.tvPitch).text = formatTime(params.pitch)
        findViewById<TextView>(R.id.tvPhotoInterval).text = params.photoInterval.toString()
        findViewById<TextView>(R.id.tvPhotoExp).text = params.photoExp.toString()
    }

    override fun showSaveSuccessPrompt() {
        ToastUtils.showShort(R.string.save_success)
    }

    override fun showInvalidSettingPrompt() {
        ToastUtils.showShort(R.string.invalid_setting)
    }

    override fun showPhotoStopTimeCannotGtPhotoIntervalPrompt() {
        ToastUtils.showShort(R.string.photo_stop_time_cannot_gt_interval)
    }

    override fun showMaximumRotationTimeCannotLtPhotoIntervalPrompt() {
        ToastUtils.showShort(R.string.rotation_time_cannot_lt_interval)
    }
}
