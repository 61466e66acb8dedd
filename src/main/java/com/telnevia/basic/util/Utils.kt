/*
 * Small stateless helpers for the default locale, screen orientation, text for durations in
 * seconds and opening this app's store page. The orientation check reads the configuration of
 * BaseApplication.instance.
 */
package com.telnevia.basic.util

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import com.telnevia.basic.BaseApplication
import java.util.Locale

object Utils {
    fun isSimpleChinese():Boolean {
        val simpleChinese = Locale.SIMPLIFIED_CHINESE
        // Both language and country must match zh_CN, so a zh_TW locale returns false here while
        // isChinese returns true.
        return simpleChinese.language == Locale.getDefault().language && simpleChinese.country == Locale.getDefault().country
    }

    fun isChinese(): Boolean {
        return Locale.CHINESE.language == Locale.getDefault().language
    }

    fun isOrientationPortrait():Boolean {
        val configuration = BaseApplication.instance.resources.configuration
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    fun formatDuration(seconds: Int): String {
        // Hours are not wrapped at 24, so 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }

    fun parseSeconds(duration: String): Int {
        var durationSec = 0
        // One or two digits per field, so "1:2:3" gives 3723, while text that does not match, such
        // as "01:02", gives 0.
        if(duration.matches(Regex("\\d{1,2}:\\d{1,2}:\\d{1,2}"))) {
            val arr = duration.split(":")
            durationSec = arr[0].toInt() * 3600 + arr[1].toInt() * 60 + arr[2].toInt()
        }
        return durationSec
    }

    fun formatDurationVariable(seconds: Int): String {
        // Minutes are not padded when hours are shown, so 3725 gives "1:2:05"; under an hour 125
        // gives "2:05".
        return if(seconds / 3600> 0) {
            String.format(Locale.US, "%d:%d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        } else {
            String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        }
    }

    fun navigateToGooglePlay(context: Context) {
        try {
            val uri: Uri = Uri.parse("market://details?id=${context.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // This pins the intent to the Play Store app instead of letting any market handler
            // take it.
            intent.setPackage("com.android.vending")
            // This flag is needed when context is not an Activity, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {

        }
    }
}
