/*
 * Radio page for the trigger-key function, sharing its layout with ModeKeyItemConfigActivity. Each
 * button's String tag holds a function number, a click sends that number to the presenter, and
 * updateParams checks the button matching the reported key.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.TriggerKeyConfigContract
import com.telnevia.gimbal.presenter.advancesettings.TriggerKeyConfigPresenter

/**
 * 扳机键功能配置
 */
class TriggerKeyConfigActivity : GimbalParamsActivity<TriggerKeyConfigContract.View, TriggerKeyConfigContract.Presenter>(), TriggerKeyConfigContract.View {

    override fun createPresenter(): TriggerKeyConfigContract.Presenter {
        return TriggerKeyConfigPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_key_config
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply { setTitle(R.string.trigger_key) })
        val rg = findViewById<RadioGroup>(R.id.rgFunction)
        for (i in 0 until rg.childCount) {
            // The click listener fires even on the already-checked button, so the same value can
            // be sent again. A non-numeric tag makes toInt throw.
            rg.getChildAt(i).setOnClickListener { presenter.set((it.tag as String).toInt()) }
        }
    }

    override fun updateParams(key: Int) {
        // A key with no matching button leaves the current selection as it is.
        findViewById<RadioGroup>(R.id.rgFunction).findViewWithTag<RadioButton>("$key")?.isChecked = true
    }
}
