package com.telnevia.gimbalCamera

import android.widget.ImageView
import com.telnevia.gimbalCamera.model.User
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.LoginActivity
import com.telnevia.gimbalCamera.ui.activity.SplashActivity
import host.server.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: the launcher asks for permissions (explaining them on the first run), shows the
 * splash image, and after the version check goes to login, or home for a logged-in user.
 */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The server's 1.0.3 release isn't out: the installed app is the newest. */
    @Before
    fun setUp() {
        CloudServer.start().withheld.addAll(listOf("FEIYUONANDROID_1.0.3.apk", "FEIYUONANDROID_1.0.3.patch"))
    }

    /** Lets the start's network calls end within their own test. */
    @After
    fun tearDown() {
        AppHost.pass(1500)
    }

    private fun startSplash(grant: Boolean): SplashActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash: SplashActivity = AppHost.launch(launcher)
        // The explanation dialog comes only on the first run, so a missing OK button fails the
        // test here.
        assertTrue("first run explains the permissions", AppHost.clickDialogButton(app.getString(R.string.ok)))
        if (grant) {
            AppHost.grantRequestedPermissions(splash)
        } else {
            val request = shadowOf(splash).lastRequestedPermission
            // -1 is PackageManager.PERMISSION_DENIED for every permission asked, as if the user
            // refused them all.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        }
        return splash
    }

    @Test
    fun firstStartShowsSplashImageThenLogin() {
        val splash = startSplash(true)
        assertEquals(LoginActivity::class.java.name, AppHost.waitForStarted(splash)?.component?.className)
        assertNotNull("splash image from the server", splash.findViewById<ImageView>(R.id.ivBg).drawable)
        // list() gives null when the splash folder was never made, and !! then fails the test.
        assertTrue(MyApplication.getInstance().directoryManager.cacheDir.let { java.io.File(it, "splash").list()!!.isNotEmpty() })
        // the server's newest app is this one, so nothing is offered
        assertNull(MyApplication.getInstance().appNewVerInfo)
    }

    @Test
    fun loggedInUserGoesHome() {
        // A saved user is taken as logged in, so the start skips login.
        User().apply { uniqueId = "start@example.com"; account = User.generateAccount(uniqueId, User.MAIL) }.save()
        val splash = startSplash(true)
        assertEquals(HomeActivity::class.java.name, AppHost.waitForStarted(splash)?.component?.className)
    }

    @Test
    fun refusedPermissionsAskAgainAndStay() {
        val splash = startSplash(false)
        // With the permissions refused, no activity is started within 4000 ms.
        assertNull(AppHost.waitForStarted(splash, 4000))
        assertTrue("asks again", AppHost.clickDialogButton(app.getString(R.string.retry)))
    }
}
