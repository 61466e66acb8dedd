package com.telnevia.gimbalCamera.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens a web page of the cloud (activity, skill, tutorial) in the browser; no url, no page.
 */
internal fun Activity.openUrl(url: String?) {
    // Null and empty both open nothing; any other text is parsed as given.
    if (!url.isNullOrEmpty()) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
