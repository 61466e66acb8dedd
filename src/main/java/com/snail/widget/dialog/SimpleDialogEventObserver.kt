/*
 * Implements every DialogEventObserver callback with an empty body, so subclasses override only
 * the events they care about.
 */
package com.snail.widget.dialog

import android.os.Bundle

open class SimpleDialogEventObserver : DialogEventObserver {

    override fun onCreate(savedInstanceState: Bundle?) {}

    override fun onStart() {}

    override fun onStop() {}

    override fun onContentChanged() {}

    override fun onAttachedToWindow() {}

    override fun onDetachedFromWindow() {}

    override fun onBackPressed() {}

    /**
     * The hasFocus argument is ignored here, like every argument in this class.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {}

    override fun onShow() {}

    override fun onCancel() {}

    override fun onDismiss() {}
}
