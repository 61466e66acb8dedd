/*
 * Declares callbacks for a dialog's lifecycle, window, focus and back-press events; any
 * implementer must provide a body for each one.
 */
package com.snail.widget.dialog

import android.os.Bundle

interface DialogEventObserver {

    fun onCreate(savedInstanceState: Bundle?)

    fun onStart()

    fun onStop()

    fun onContentChanged()

    fun onAttachedToWindow()

    fun onDetachedFromWindow()

    fun onBackPressed()

    fun onWindowFocusChanged(hasFocus: Boolean)

    fun onShow()

    fun onCancel()

    fun onDismiss()
}
