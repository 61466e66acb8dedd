package com.telnevia.basic.ui.activity

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.snail.widget.dialog.DefaultAlertDialog

/**
 * Base of the app's activities, with the shared prompt dialogs.
 */
open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Asks a yes/no question; onPositive runs after the positive button, the negative one only
         * closes.
         */
        @JvmStatic
        fun showAlertDialog(activity: Activity, title: String, negative: String, positive: String, onPositive: () -> Unit) {
            // The title text is set as the dialog's message; the dialog has no separate title.
            DefaultAlertDialog(activity)
                .setMessage(title)
                .setNegativeButton(negative, null)
                .setPositiveButton(positive) { onPositive() }
                .show()
        }

        /**
         * Shows a message with one button; onOk, if given, runs after it.
         */
        @JvmStatic
        fun showMsgDialog(activity: Activity, @StringRes msgRes: Int, @StringRes okRes: Int, onOk: (() -> Unit)?) {
            // msgRes and okRes are resource ids and must name string resources.
            DefaultAlertDialog(activity)
                .setMessage(msgRes)
                .setPositiveButton(okRes) { onOk?.invoke() }
                .show()
        }
    }
}
