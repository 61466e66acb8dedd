/*
 * Edits motor strength for the course, pitch and roll axes with seekbars offset by each axis
 * minimum. presenter.getRange() gives six values, min and max per axis in that order. value() and
 * show() convert between seekbar progress 0..max-min and strength min..max. Save includes
 * customIndex once the presenter has reported custom strengths, and the auto button, shown only
 * when supported, sends the auto value for all three axes.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.SeekBar
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.data.MotorStrength
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.MotorStrengthContract
import com.telnevia.gimbal.presenter.advancesettings.MotorStrengthPresenter
import com.snail.commons.utils.ToastUtils

/**
 * 电机力度：水平、俯仰、横滚三轴，范围取自产品配置；支持自定义时写入当前档位
 */
class MotorStrengthActivity : GimbalParamsActivity<MotorStrengthContract.View, MotorStrengthContract.Presenter>(), MotorStrengthContract.View {
    private val seekBarIds = intArrayOf(R.id.sbCourse, R.id.sbPitch, R.id.sbRoll)

    /**
     * 自定义力度的当前档位，-1 表示未读到自定义力度
     */
    private var customIndex = -1

    override fun createPresenter(): MotorStrengthContract.Presenter {
        return MotorStrengthPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_motor_strength
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.motor_strength) })
        // range 为三组 最小值、最大值
        val range = presenter.getRange()
        // The seekbar span is max minus min; for example, a course range of 10..90 gives max 80.
        seekBarIds.forEachIndexed { i, id -> findViewById<SeekBar>(id).max = range[i * 2 + 1] - range[i * 2] }
        findViewById<View>(R.id.btnSave).setOnClickListener {
            // customIndex is set only by the SparseArray updateParams, and once it is 0 or more it
            // is never reset here.
            if (customIndex >= 0) {
                presenter.set(customIndex, value(0), value(1), value(2))
            } else {
                presenter.set(value(0), value(1), value(2))
            }
        }
        findViewById<View>(R.id.btnAuto).apply {
            visibility = if (presenter.isSupportAutoAdjust()) View.VISIBLE else View.GONE
            // The same auto value is used for all three axes.
            setOnClickListener { presenter.set(presenter.getAutoStrengthValue(), presenter.getAutoStrengthValue(), presenter.getAutoStrengthValue()) }
        }
    }

    /**
     * Progress plus the axis minimum gives the strength; for example, progress 30 with minimum 10
     * gives 40.
     */
    private fun value(axis: Int) = findViewById<SeekBar>(seekBarIds[axis]).progress + presenter.getRange()[axis * 2]

    private fun show(course: Int, pitch: Int, roll: Int) {
        intArrayOf(course, pitch, roll).forEachIndexed { i, v ->
            findViewById<SeekBar>(seekBarIds[i]).progress = v - presenter.getRange()[i * 2]
        }
    }

    override fun updateParams(strengthArr: SparseArray<CustomMotorStrength>) {
        // The entry at key -1 holds the current custom selection. Without it the call returns,
        // leaving customIndex and the seekbars unchanged.
        val current = strengthArr[-1] ?: return
        customIndex = current.index
        // Shows the strengths stored for the current index when present; otherwise it shows the -1
        // entry's own values.
        val strength = strengthArr[current.index] ?: current
        show(strength.course, strength.pitch, strength.roll)
    }

    override fun updateParams(strength: MotorStrength) {
        show(strength.course, strength.pitch, strength.roll)
    }

    override fun showSetAdaptiveSuccessPrompt() {
        ToastUtils.showShort(R.string.save_success)
    }
}
