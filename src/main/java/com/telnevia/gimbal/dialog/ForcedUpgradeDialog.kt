/*
 * Full-size dialog whose only control is a close button.
 */
package com.telnevia.gimbal.dialog

import android.app.Activity
import android.widget.ImageView

import com.telnevia.gimbal.R
import com.snail.widget.dialog.BaseDialog

class ForcedUpgradeDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_forced_upgrade) {
    private val btCloseDialog: ImageView = view.findViewById(R.id.btCloseDialog)

    init {
        setSize(-1, -1)
    }

    /**
     * Dismisses the dialog before running the listener, and returns this so calls can be chained.
     */
    fun setOnCloseClickListener(listener: () -> Unit): ForcedUpgradeDialog {
        btCloseDialog.setOnClickListener {
            dismiss()
            listener.invoke()
        }
        return this
    }

}
