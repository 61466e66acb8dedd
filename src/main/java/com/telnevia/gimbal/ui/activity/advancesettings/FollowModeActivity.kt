/*
 * Shows and changes the gimbal's follow mode through a radio group whose button tags are the mode
 * codes. Modes 2 and 3 appear only when the presenter says the device supports them, and every
 * button click sends its tag as the new mode. After wiring, getMode requests the current value,
 * which comes back through onModeChange to check the matching button; onSetResult toasts the save
 * outcome.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.FollowModeContract
import com.telnevia.gimbal.presenter.advancesettings.FollowModePresenter
import com.snail.commons.utils.ToastUtils

/**
 * 跟随模式：0 水平跟随，1 锁定，2 全跟随，3 水平俯仰跟随
 */
class FollowModeActivity : GimbalParamsActivity<FollowModeContract.View, FollowModeContract.Presenter>(), FollowModeContract.View {

    override fun createPresenter(): FollowModeContract.Presenter {
        return FollowModePresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_follow_mode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.follow_mode) })
        val rg = findViewById<RadioGroup>(R.id.rgFollowMode)
        rg.findViewWithTag<View>("2").visibility = if (presenter.supportFullFollowMode()) View.VISIBLE else View.GONE
        rg.findViewWithTag<View>("3").visibility = if (presenter.supportCoursePitchFollowMode()) View.VISIBLE else View.GONE
        for (i in 0 until rg.childCount) {
            // The listener is on click, not on checked change, so checking a button in
            // onModeChange to reflect the device does not send the mode back.
            rg.getChildAt(i).setOnClickListener { presenter.setMode((it.tag as String).toInt()) }
        }
        presenter.getMode()
    }

    override fun onModeChange(mode: Int) {
        findViewById<RadioGroup>(R.id.rgFollowMode).findViewWithTag<RadioButton>("$mode")?.isChecked = true
    }

    override fun onSetResult(result: Boolean) {
        ToastUtils.showShort(if (result) R.string.save_success else R.string.save_fail)
    }
}
