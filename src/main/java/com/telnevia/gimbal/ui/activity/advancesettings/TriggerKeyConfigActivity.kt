package com.telnevia.gimbal.ui.activity.advancesettings

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbal.R
import com.telnevia.gimbal.contract.advancesettings.TriggerKeyConfigContract
import com.telnevia.gimbal.presenter.advancesettings.TriggerKeyConfigPresenter
import com.telnevia.gimbal.ui.activity.TitleBarInitMvpActivity
import com.snail.commons.utils.ToastUtils

/**
 * 扳机键功能配置
 */
class TriggerKeyConfigActivity : TitleBarInitMvpActivity<TriggerKeyConfigContract.View, TriggerKeyConfigContract.Presenter>(), TriggerKeyConfigContract.View {
    private val loadDialog by lazy { LoadDialog(this) }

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
            rg.getChildAt(i).setOnClickListener { presenter.set((it.tag as String).toInt()) }
        }
    }

    override fun updateParams(key: Int) {
        findViewById<RadioGroup>(R.id.rgFunction).findViewWithTag<RadioButton>("$key")?.isChecked = true
    }

    override fun showLoading() {
        loadDialog.show()
    }

    override fun hideLoading() {
        loadDialog.dismiss()
    }

    override fun showGetFailedPrompt() {
        ToastUtils.showShort(R.string.read_fail)
    }

    override fun showSetSuccessPrompt() {
        ToastUtils.showShort(R.string.save_success)
    }

    override fun showSetFailedPrompt() {
        ToastUtils.showShort(R.string.save_fail)
    }
}
