/*
 * Radio page for one click type. The "item" extra picks the title (0 double, 1 triple, 2
 * quadruple), and the "func" extra checks the button whose tag equals it. Each button click sends
 * the item, the previous function id and the new one to the presenter, then keeps the new id as
 * current.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.ModeKeyItemConfigContract
import com.telnevia.gimbal.presenter.advancesettings.ModeKeyItemConfigPresenter

/**
 * 模式键某一种点击（双击、三击、四击，extra "item"）的功能配置，extra "func" 为当前功能
 */
class ModeKeyItemConfigActivity : GimbalParamsActivity<ModeKeyItemConfigContract.View, ModeKeyItemConfigContract.Presenter>(), ModeKeyItemConfigContract.View {
    private var funcId = -1

    override fun createPresenter(): ModeKeyItemConfigContract.Presenter {
        return ModeKeyItemConfigPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_key_config
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "item" defaults to 0 and must be 0, 1 or 2, since it indexes the three-entry title array
        // below.
        val itemId = intent.getIntExtra("item", 0)
        funcId = intent.getIntExtra("func", -1)
        initTitleBar(findViewById<SimpleTitleBar>(R.id.titleBar).apply {
            setTitle(intArrayOf(R.string.mode_key_double_click, R.string.mode_key_triple_click, R.string.mode_key_quadruple_click)[itemId])
        })
        val rg = findViewById<RadioGroup>(R.id.rgFunction)
        // When no button's tag matches, for example with -1, nothing is checked.
        rg.findViewWithTag<RadioButton>("$funcId")?.isChecked = true
        for (i in 0 until rg.childCount) {
            // Click listeners on the children, rather than a group change listener, mean that
            // tapping the already-checked button still calls presenter.set, with equal old and new
            // ids.
            rg.getChildAt(i).setOnClickListener {
                val newFuncId = (it.tag as String).toInt()
                presenter.set(itemId, funcId, newFuncId)
                // Updated only after the call, so the presenter receives the previous value as the
                // old id.
                funcId = newFuncId
            }
        }
    }
}
