/*
 * Base for full-screen dialogs that chain into one another: each dialog remembers the one that
 * opened it, and going back reopens that dialog. showNext hides the current dialog, links the new
 * one to it, passes the theme on and shows it. showPrevious hides the current dialog and shows its
 * parent; if setResult was called, it also hands the result to the parent's onDialogResult. The
 * theme is applied in onCreate through loadTheme, which subclasses extend.
 */
package com.telnevia.basic.ui.dialog.styleable

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import com.telnevia.basic.R
import com.telnevia.basic.model.entity.Theme
import com.telnevia.basic.ui.dialog.AutoDismissDialog

import kotlin.jvm.JvmOverloads

@Suppress("DEPRECATION")
abstract class AbstractDialog @JvmOverloads constructor(activity: Activity, @LayoutRes redId: Int, protected val parameter: Bundle? = null) : AutoDismissDialog(activity, View.inflate(activity, redId, null), R.style.FullScreen) {
    var theme = Theme.BLACK

    private var previousDialog: AbstractDialog? = null

    private var requestCode = 0

    private var result = false

    private var backData: Bundle? = null

    private var backResult = false

    init {
        setCancelable(false)
        setAnimation(R.style.DialogAnimScaleAlpha)
    }

    @CallSuper
    override fun onBackPressed() {
        showPrevious()
    }

    protected fun setPreviousDialog(dialog: AbstractDialog) {
        this.previousDialog = dialog
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        loadTheme()
    }

    @Synchronized
    fun showNext(dialog: AbstractDialog) {
        dismiss()
        dialog.setPreviousDialog(this)
        dialog.theme = theme
        dialog.show()
    }

    @Synchronized
    fun showNextForResult(dialog: AbstractDialog, requestCode: Int) {
        // Stored on the child so that the child's showPrevious reports it back; dialogs opened
        // with plain showNext keep code 0.
        dialog.requestCode = requestCode
        showNext(dialog)
    }

    @Synchronized
    fun showPrevious() {
        dismiss()
        previousDialog?.show()
        // The result is delivered once per setResult call: after showNextForResult(child, 7) and
        // child.setResult(true, data), going back calls parent.onDialogResult(7, true, data).
        if (backResult) {
            backResult = false
            previousDialog?.onDialogResult(requestCode, result, backData)
        }
    }

    protected open fun onDialogResult(requestCode: Int, result: Boolean, data: Bundle?) {}

    protected fun getString(@StringRes resid: Int): String {
        return context.getString(resid)
    }

    protected fun setResult(result: Boolean, data: Bundle?) {
        this.result = result
        this.backData = data
        this.backResult = true
    }

    @CallSuper
    open fun loadTheme() {

    }
}
