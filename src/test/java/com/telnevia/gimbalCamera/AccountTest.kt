/*
 * Drives the login and register screens through the test host, with the cloud server started
 * before each test. AppHost.login fills the mail field, taps login and returns the next screen's
 * intent, or null if there is none. The logged-in user is then read back from User. Account
 * records are read from a newly launched login screen's presenter, so they must outlast the login
 * screens that wrote them.
 */
package com.telnevia.gimbalCamera

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.telnevia.gimbalCamera.model.User
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.LoginActivity
import com.telnevia.gimbalCamera.ui.activity.RegisterActivity
import host.server.CloudServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Log in and register by e-mail: a valid address is saved as the logged-in user and leads home, an
 * invalid one is refused; the accounts used are offered at the next login, newest first.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The Robolectric application, used to build intents and read string resources.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CloudServer.start()
    }

    @Test
    fun loginKeepsUserAndRecords() {
        assertEquals(HomeActivity::class.java.name, AppHost.login("a@example.com")?.component?.className)
        assertEquals("a@example.com", User.getLoginedInUser()!!.uniqueId)
        assertEquals(User.MAIL, User.getLoginedInUser()!!.accountType)
        // Logging in as b, then a again, makes a the newest. The records are therefore a then b,
        // with a listed only once.
        AppHost.login("b@example.com")
        AppHost.login("a@example.com")
        val login: LoginActivity = AppHost.launch(Intent(app, LoginActivity::class.java))
        assertArrayEquals(arrayOf("a@example.com", "b@example.com"), login.presenter.getAccountRecords())
    }

    @Test
    fun invalidAddressIsRefused() {
        // An address without a domain suffix is refused: no screen starts, the invalid-email toast
        // shows and no user is stored.
        assertNull(AppHost.login("a@example"))
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast())
        assertNull(User.getLoginedInUser())
    }

    @Test
    fun registerLogsInAndGoesHome() {
        val register: RegisterActivity = AppHost.launch(Intent(app, RegisterActivity::class.java))
        register.findViewById<EditText>(R.id.etMail).setText("new@example.com")
        register.findViewById<View>(R.id.btnRegister).performClick()
        // Registering has to reach the server before home starts, so the wait allows up to five
        // seconds.
        assertEquals(HomeActivity::class.java.name, AppHost.waitForStarted(register, 5000)?.component?.className)
        assertEquals("new@example.com", User.getLoginedInUser()!!.uniqueId)
    }
}
