/*
 * Edits joystick direction reversal and speed for pan and tilt. Save turns each reverse checkbox
 * into 1 or 0 and reads each speed bar, building a JoystickSetting in course-reverse,
 * course-speed, pitch-reverse, pitch-speed order for the presenter. updateParams maps the values
 * back, and only a value of 1 counts as reversed.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.GimbalRockerContract
import com.telnevia.gimbal.presenter.advancesettings.GimbalRockerPresenter

/**
 * 摇杆设置：水平、俯仰的方向反装与速度
 */
class GimbalRockerActivity : GimbalParamsActivity<GimbalRockerContract.View, GimbalRockerContract.Presenter>(), GimbalRockerContract.View {

    override fun createPresenter(): GimbalRockerContract.Presenter {
        return GimbalRockerPresenter(this, this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_gimbal_rocker
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.joystick_setting) })
        findViewById<View>(R.id.btnSave).setOnClickListener {
            presenter.set(JoystickSetting(if (findViewById<CheckBox>(R.id.chkCourseReverse).isChecked) 1 else 0,
                findViewById<SeekBar>(R.id.sbCourseSpeed).progress,
                if (findViewById<CheckBox>(R.id.chkPitchReverse).isChecked) 1 else 0,
                findViewById<SeekBar>(R.id.sbPitchSpeed).progress))
        }
    }

    override fun updateParams(params: JoystickSetting) {
        // Any reverse code other than 1, such as 2, shows as not reversed, and saving afterwards
        // writes 0 for it.
        findViewById<CheckBox>(R.id.chkCourseReverse).isChecked = params.courseReverse == 1
        findViewById<SeekBar>(R.id.sbCourseSpeed).progress = params.courseSpeed
        findViewById<CheckBox>(R.id.chkPitchReverse).isChecked = params.pitchReverse == 1
        findViewById<SeekBar>(R.id.sbPitchSpeed).progress = params.pitchSpeed
    }
}
