/*
 * Tests the mine tab and the screens it opens under Robolectric, with the cloud server started
 * before each test. mine() launches home, selects tab 3 and returns its MineFragment, so tests
 * that need an account log in first through the host. List screens go through a local listOf that
 * waits until the list becomes visible. The avatar test plays the album picker and the crop app
 * itself, handing results back to home through its shadow.
 */
package com.telnevia.gimbalCamera

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telnevia.basic.widget.ArrowItem
import com.telnevia.edit.EditHost
import com.telnevia.gimbalCamera.model.User
import com.telnevia.gimbalCamera.ui.activity.ActivityCenterActivity
import com.telnevia.gimbalCamera.ui.activity.CaptureSkillActivity
import com.telnevia.gimbalCamera.ui.activity.FeedbackActivity
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.MyFeedbackActivity
import com.telnevia.gimbalCamera.ui.activity.TutorialActivity
import com.telnevia.gimbalCamera.ui.fragment.MineFragment
import com.telnevia.gimbalCamera.widget.BottomTab
import host.server.CloudServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * The mine tab (account, newest activity, version, avatar) and the screens it leads to: the
 * activity, skill and tutorial lists from the cloud, feedback sent and its history.
 */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CloudServer.start()
    }

    /**
     * Index 3 is the mine tab. first throws if no MineFragment was added.
     */
    private fun mine(): MineFragment {
        val home: HomeActivity = AppHost.launch(Intent(app, HomeActivity::class.java))
        home.findViewById<BottomTab>(R.id.bottomTab).check(3)
        return home.supportFragmentManager.fragments.first { it is MineFragment } as MineFragment
    }

    @Test
    fun mineShowsAccountNewestActivityAndVersion() {
        AppHost.login("me@example.com")
        val view = mine().requireView()
        assertEquals("me@example.com", view.findViewById<TextView>(R.id.tvAccount).text.toString())
        // the server lists the activities oldest first
        assertTrue(AppHost.waitUntil { view.findViewById<TextView>(R.id.tvNewestActivity).text.toString() == "Summer vlog week" })
        // The version text is found by prefix anywhere among the item's child views.
        assertNotNull(AppHost.find(view.findViewById<ArrowItem>(R.id.itemVersion)) { it is TextView && it.text.startsWith("V 1.0.2") })
        // Tapping the version runs a check whose toast says the current version is the newest.
        view.findViewById<ArrowItem>(R.id.itemVersion).performClick()
        assertEquals(app.getString(R.string.version_newest), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun avatarFromAlbumIsCroppedUploadedAndShown() {
        AppHost.login("me@example.com")
        // The host media store is set up first, then me.jpg is added under Pictures.
        EditHost.mediaStore()
        val picture = EditHost.file("me.jpg", folder = "Pictures")
        val mine = mine()
        val home = mine.requireActivity()
        mine.requireView().findViewById<View>(R.id.ivAvatar).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Takes the first row of the images table as the picked photo and appends its id from
        // column 0 to the content URI. So me.jpg must be the store's first image.
        val picked = app.contentResolver.query(images, null, null, null, null)!!.use { it.moveToFirst(); ContentUris.withAppendedId(images, it.getLong(0)) }
        // Answers the album request with that URI as a successful result, as a picker would.
        shadowOf(home).receiveResult(AppHost.nextStarted(home), Activity.RESULT_OK, Intent().setData(picked))
        // the crop app reads the picture through the app's file provider and writes the output asked for
        val crop = AppHost.nextStarted(home)!!
        File(crop.getParcelableExtra<Uri>("output")!!.path!!).writeBytes(app.contentResolver.openInputStream(crop.data!!)!!.readBytes())
        // Returns OK with no data. The app is left to take the cropped picture from the output
        // file it asked for.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null)
        val avatar = mine.requireView().findViewById<ImageView>(R.id.ivAvatar)
        // Upload and loading finish after this call, so the test waits until the avatar holds a
        // bitmap.
        assertTrue(AppHost.waitUntil { avatar.drawable is BitmapDrawable })
        // The stored figure URL serves exactly the picked picture's bytes, so cropping and
        // uploading left the file unchanged.
        assertArrayEquals(picture.readBytes(), URL(User.getLoginedInUser()!!.figureUrl).readBytes())
    }

    /**
     * Shares the standard listOf's name but takes an Activity; calls with strings still resolve to
     * the standard function. If the list is not visible within the host's default ten seconds, the
     * test fails.
     */
    private fun listOf(screen: android.app.Activity): ListView {
        val lv = screen.findViewById<ListView>(R.id.lv)
        assertTrue(AppHost.waitUntil { lv.visibility == View.VISIBLE })
        return lv
    }

    @Test
    fun listsComeFromCloudAndOpenTheirPages() {
        val activities = listOf(AppHost.launch(Intent(app, ActivityCenterActivity::class.java)))
        // The server lists two activities and two skills.
        assertEquals(2, activities.adapter.count)
        val skills = listOf(AppHost.launch(Intent(app, CaptureSkillActivity::class.java)))
        assertEquals(2, skills.adapter.count)
        val tutorial: TutorialActivity = AppHost.launch(Intent(app, TutorialActivity::class.java).putExtra("model", "Vimble 2"))
        val tutorials = listOf(tutorial)
        // Tutorials are compared in adapter order, so the screen must keep the server's order.
        assertEquals(listOf("Vimble 2: follow modes", "Vimble 2: first start"), (0 until tutorials.adapter.count).map { tutorials.adapter.getItem(it) })
        tutorials.performItemClick(null, 0, 0)
        // Tapping a tutorial opens it with a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(tutorial).nextStartedActivity.action)
    }

    @Test
    fun listWithoutNetworkSaysSo() {
        // With no active network, the screen shows layoutNoNet right after setup, with no wait.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen: ActivityCenterActivity = AppHost.launch(Intent(app, ActivityCenterActivity::class.java))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutNoNet).visibility)
    }

    @Test
    fun feedbackIsSentAndListed() {
        AppHost.login("me@example.com")
        val feedback: FeedbackActivity = AppHost.launch(Intent(app, FeedbackActivity::class.java))
        feedback.findViewById<EditText>(R.id.etContent).setText("Motor hums")
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        // The activity finishes once the submit succeeds; the success toast is read after that.
        assertTrue(AppHost.waitUntil { feedback.isFinishing })
        assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast())
        val history = listOf(AppHost.launch(Intent(app, MyFeedbackActivity::class.java)))
        assertEquals(1, history.adapter.count)
        // endsWith allows the history text to carry a prefix before the content.
        assertTrue((history.adapter.getItem(0) as String).endsWith("Motor hums"))
    }

    @Test
    fun feedbackNeedsLogin() {
        // Without a login, submitting is refused at once: the not-logged-in toast shows and the
        // screen stays open, checked with no wait.
        val feedback: FeedbackActivity = AppHost.launch(Intent(app, FeedbackActivity::class.java))
        feedback.findViewById<EditText>(R.id.etContent).setText("Motor hums")
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.not_logged_in), ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
    }
}
