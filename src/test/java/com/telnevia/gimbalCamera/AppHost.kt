package com.telnevia.gimbalCamera

import android.app.Activity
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
        // The deadline uses the wall clock, not looper time. Each round moves the main looper 50
        // ms ahead and sleeps 10 ms of real time, so looper time can run up to five times ahead of
        // the timeout.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The condition is only checked after idling, so even one that already holds costs a
            // round.
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Lets [ms] of app time pass. */
    fun pass(ms: Long) {
        // Because the condition never holds, this always runs until the timeout. The app time
        // passed is 50 ms per round, so it is not exactly [ms].
        waitUntil(ms) { false }
    }

    fun <T : Activity> launch(intent: Intent): T {
        // The cast is unchecked. A caller expecting the wrong activity type fails at its own
        // assignment, not here, and an intent without a component fails on the !!.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The next screen [from] asked for, past the host's own permission requests; null if none. */
    fun nextStarted(from: Activity): Intent? {
        var intent = shadowOf(from).nextStartedActivity
        // Robolectric records permission requests as started intents with this action. They are
        // skipped so that callers see real screens.
        while (intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") intent = shadowOf(from).nextStartedActivity
        return intent
    }

    /** Waits for the next screen [from] asks for; null if none comes. */
    fun waitForStarted(from: Activity, timeoutMs: Long = 10000): Intent? {
        var intent: Intent? = null
        // The lambda stores each poll in the outer variable, so the last non-null intent is
        // returned.
        waitUntil(timeoutMs) { intent = nextStarted(from); intent != null }
        return intent
    }

    /** Starts, as Android would, the activity that [from] asked for; null if none. */
    fun <T : Activity> followStarted(from: Activity): T? {
        val intent = nextStarted(from) ?: return null
        // Intents without a component, such as views of a URI, are consumed from the queue but not
        // launched.
        return if (intent.component == null) null else launch(intent)
    }

    /** Grants what the activity asked for and hands it the answer. */
    fun grantRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        // Granting in the application first means that permission checks made while handling the
        // result already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // An all-zero array answers every permission with PERMISSION_GRANTED, whose value is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size))
    }

    /** Taps the button labelled [text] of the showing dialog that has one, newest first. */
    fun clickDialogButton(text: String): Boolean {
        // Dialogs are tried newest first and hidden ones are skipped, so a stale dialog with the
        // same label is not tapped.
        for (dialog in ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }) {
            // Any TextView whose text matches exactly counts, not only buttons.
            val button = find(dialog.window!!.decorView) { it is TextView && it.text.toString() == text } ?: continue
            button.performClick()
            return true
        }
        return false
    }

    /**
     * The search is depth first with the parent before its children, and the first match wins.
     */
    fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        }
        return null
    }

    /** Logs in on the login screen with [mail]; the screen the login leads to, null if none. */
    fun login(mail: String): Intent? {
        val login: Activity = launch(Intent(RuntimeEnvironment.getApplication(), com.telnevia.gimbalCamera.ui.activity.LoginActivity::class.java))
        login.findViewById<android.widget.EditText>(R.id.etMail).setText(mail)
        login.findViewById<View>(R.id.btnLogin).performClick()
        return waitForStarted(login, 5000)
    }

    /** Saves the activity's window as target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String) {
        val v = activity.window.decorView
        // createBitmap throws on a zero size, so a window not yet laid out still gives a 1×1
        // image.
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val dir = File("target/screens").apply { mkdirs() }
        // PNG is lossless, so the quality argument has no effect.
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
