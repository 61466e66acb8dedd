package com.telnevia.gimbalCamera.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.telnevia.gimbalCamera.R

/**
 * Tells that permissions were refused; retry asks again, exit closes the screen.
 */
internal fun showPermissionsRefused(activity: Activity, retry: () -> Unit) {
    AlertDialog.Builder(activity)
        .setMessage(R.string.permissions_refused)
        .setCancelable(false)
        .setPositiveButton(R.string.retry) { _, _ -> retry() }
        .setNegativeButton(R.string.exit) { _, _ -> activity.finish() }
        .show()
}

/**
 * Opens a web page of the cloud (activity, skill, tutorial) in the browser; no url, no page.
 */
internal fun Activity.openUrl(url: String?) {
    if (!url.isNullOrEmpty()) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
