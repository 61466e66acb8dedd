package com.telnevia.gimbalCamera

import android.app.Activity
import android.widget.EditText
import com.telnevia.edit.EditHost
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.LoginActivity
import com.telnevia.gimbalCamera.widget.BottomTab
import host.gimbal.SimulatedGimbal
import host.media.MediaStoreProvider
import host.server.CloudServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README: "Start the app"), not a test: with the cloud server stand-in running
 * a simulated gimbal in reach and the host's media store with a few photos,
 * Android's part is played on the Robolectric host: the Application, then the launcher activity,
 * the user granting permissions and logging in, then a walk through home's tabs and the mine tab's
 * screens. Each screen reached is saved as target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * The counter gives screens a running prefix, so the files sort in the order the screens were
     * reached.
     */
    private var count = 0

    private fun shot(activity: Activity, name: String) {
        // Gives each screen 1.5 s to load before it is drawn.
        AppHost.pass(1500)
        // For example, the first shot named "splash" becomes 01-splash.png.
        AppHost.screenshot(activity, "%02d-%s".format(++count, name))
        println("screen: ${activity.javaClass.simpleName} -> target/screens/%02d-%s.png".format(count, name))
    }

    @Test
    fun start() {
        CloudServer.start()
        // The gimbal tab scans for a device, so one must be advertising before home opens.
        SimulatedGimbal("FY_Stabilizer_0001").advertise()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // the phone's album holds a few photos
        (1..3).forEach { EditHost.file("IMG_000$it.jpg", day = it) }
        val app = RuntimeEnvironment.getApplication()
        val splash: Activity = AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // If no dialog shows an OK button, this returns false and the walk continues.
        AppHost.clickDialogButton(app.getString(R.string.ok))
        AppHost.grantRequestedPermissions(splash)
        shot(splash, "splash")
        var next: Activity? = null
        AppHost.waitUntil(15000) { next = AppHost.followStarted(splash); next != null }
        // Returning println's Unit ends the walk quietly instead of failing.
        var screen = next ?: return println("the splash did not move on")

        if (screen is LoginActivity) {
            shot(screen, "login")
            screen.findViewById<EditText>(R.id.etMail).setText("user@example.com")
            screen.findViewById<android.view.View>(R.id.btnLogin).performClick()
            // This fixed copy makes the lambda keep polling the login screen even though screen is
            // reassigned.
            val login = screen
            AppHost.waitUntil(10000) { next = AppHost.followStarted(login); next != null }
            screen = next ?: return println("the login did not move on")
        }

        // The cast fails the run if the screen reached is not home.
        val home = screen as HomeActivity
        val tabs = home.findViewById<BottomTab>(R.id.bottomTab)
        // the gimbal tab searches for the gimbal and connects to it
        AppHost.pass(5000)
        // The list index is the tab index, so the names must follow BottomTab's order.
        listOf("home-gimbal", "home-skill", "home-album", "home-mine").forEachIndexed { i, name ->
            tabs.check(i)
            shot(home, name)
        }
        listOf(R.id.itemActivityCenter to "activity-centre", R.id.itemCaptureSkill to "skills", R.id.itemFeedback to "feedback",
            R.id.itemMyFeedback to "my-feedback", R.id.itemFaq to "faq", R.id.itemSettings to "settings").forEach { (id, name) ->
            home.findViewById<android.view.View>(id).performClick()
            // Items that start no screen with a component get no shot and do not advance the
            // counter.
            AppHost.followStarted<Activity>(home)?.let { shot(it, name) }
        }
    }
}
