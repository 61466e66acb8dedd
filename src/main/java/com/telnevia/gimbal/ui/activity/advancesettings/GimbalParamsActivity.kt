/*
 * Base for the advanced-settings pages. It supplies a loading dialog, created on first use, for
 * showLoading and hideLoading, and three toasts for save success, read failure and save failure.
 * Subclasses add their own controls and presenter on top.
 */
package com.telnevia.gimbal.ui.activity.advancesettings

import com.snail.commons.utils.ToastUtils
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.gimbal.R
import com.telnevia.gimbal.ui.activity.TitleBarInitMvpActivity

/**
 * 高级设置页：读写云台参数时的加载框和读取、保存结果提示
 */
abstract class GimbalParamsActivity<V : IView, P : IPresenter<V>> : TitleBarInitMvpActivity<V, P>(), IView {
    private val loadDialog by lazy { LoadDialog(this) }

    override fun showLoading() {
        loadDialog.show()
    }

    override fun hideLoading() {
        loadDialog.dismiss()
    }

    fun showSetSuccessPrompt() {
        ToastUtils.showShort(R.string.save_success)
    }

    fun showGetFailedPrompt() {
        ToastUtils.showShort(R.string.read_fail)
    }

    fun showSetFailedPrompt() {
        ToastUtils.showShort(R.string.save_fail)
    }
}
