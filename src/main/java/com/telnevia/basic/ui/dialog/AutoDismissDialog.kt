/*
 * Base dialog that enables an AutoDismissController when shown and disables it when dismissed or
 * cancelled. The controller is read through a private property whose getter falls back to the
 * overridable autoDismissController, so subclasses supply it by overriding that getter. Overrides
 * of the three callbacks must call super to keep the controller in step.
 */
package com.telnevia.basic.ui.dialog

import android.app.Activity
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.telnevia.basic.model.AutoDismissController
import com.snail.widget.dialog.BaseDialog

/**
 * 自动隐藏的交互框
 */
open class AutoDismissDialog @JvmOverloads constructor(activity: Activity, view: View, @StyleRes themeResId: Int = 0) : BaseDialog(activity, view, themeResId) {

    /**
     * No code here assigns this backing field, so every read resolves to autoDismissController,
     * which is evaluated again on each access.
     */
    private var dismissController: AutoDismissController? = null
        get() = field ?: autoDismissController

    /**
     * 子类提供的AutoDismissController，默认为null
     */
    open val autoDismissController: AutoDismissController?
        get() = null

    constructor(activity: Activity, @LayoutRes resId: Int) : this(activity, View.inflate(activity, resId, null))

    @CallSuper
    override fun onShow() {
        dismissController?.apply { enable() }
    }

    @CallSuper
    override fun onDismiss() {
        dismissController?.apply { disable() }
    }

    @CallSuper
    override fun onCancel() {
        dismissController?.apply { disable() }
    }
}
