/*
 * Edits the pan and tilt dead zone and speed of follow behavior using four seek bars. Save packs
 * the bars' current values into a FollowSetting, in course-dead, course-speed, pitch-dead,
 * pitch-speed order, and hands it to the presenter. updateParams writes a FollowSetting back onto
 * the same bars.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.data.FollowSetting
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.GimbalFollowContract
import com.telnevia.gimbal.presenter.advancesettings.GimbalFollowPresenter

/**
 * 跟随设置：水平、俯仰的死区与速度
 */
class GimbalFollowActivity : GimbalParamsActivity<GimbalFollowContract.View, GimbalFollowContract.Presenter>(), GimbalFollowContract.View {

    override fun createPresenter(): GimbalFollowContract.Presenter {
        return GimbalFollowPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_gimbal_follow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.follow_setting) })
        findViewById<View>(R.id.btnSave).setOnClickListener {
            // Argument order must match FollowSetting's constructor; swapping two ids would save
            // each value into the other field with no error.
            presenter.set(FollowSetting(progress(R.id.sbCourseDead), progress(R.id.sbCourseSpeed), progress(R.id.sbPitchDead), progress(R.id.sbPitchSpeed)))
        }
    }

    private fun progress(id: Int) = findViewById<SeekBar>(id).progress

    override fun updateParams(params: FollowSetting) {
        // SeekBar clamps values to 0..max, so a device value above the layout maximum displays as
        // the maximum and is saved as that maximum.
        findViewById<SeekBar>(R.id.sbCourseDead).progress = params.courseDead
        findViewById<SeekBar>(R.id.sbCourseSpeed).progress = params.courseSpeed
        findViewById<SeekBar>(R.id.sbPitchDead).progress = params.pitchDead
        findViewById<SeekBar>(R.id.sbPitchSpeed).progress = params.pitchSpeed
    }
}
