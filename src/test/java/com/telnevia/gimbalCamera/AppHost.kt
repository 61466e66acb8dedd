package com.telnevia.gimbalCamera

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Drives the app on the Robolectric host as a user would: starts activities from the intents the
 * app fires, lets time pass (the app's own network threads run in real time meanwhile), answers
 * dialogs and permission requests, and saves screens as PNG.
 */
object AppHost {

    /** Lets time pass until [done] holds; false if it still does not after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Lets [ms] of app time pass. */
    fun pass(ms: Long) {
        waitUntil(ms) { false }
    }

    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts, as Android would, the activity that [from] asked for last; null if none. */
    fun <T : Activity> followStarted(from: Activity): T? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        return if (intent.component == null) null else launch(intent)
    }

    /** Grants what the activity asked for and hands it the answer. */
    fun grantRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size))
    }

    /** Taps the button labelled [text] of the dialog shown last; false if there is none. */
    fun clickDialogButton(text: String): Boolean {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return false
        val button = find(dialog.window!!.decorView) { it is TextView && it.text.toString() == text } ?: return false
        button.performClick()
        return true
    }

    fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        }
        return null
    }

    /** Saves the activity's window as target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String) {
        val v = activity.window.decorView
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
