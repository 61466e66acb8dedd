/*
 * Tests the home screen under Robolectric, with the cloud server started and its withheld set
 * cleared before each test. Tab checks take the fragments in tab order and compare which is
 * visible and which are hidden. Router checks resolve paths and read the intent the application
 * records. The update test works in stages: it seeds the installed APK from the server's older
 * release and runs the version check. It then answers the offered dialog, plays the download
 * service by writing the patch and marking it successful, and compares the merged APK with the
 * server's full new release.
 */
package com.telnevia.gimbalCamera

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.gimbalCamera.model.AppVersionChecker
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.InstructionTutorialActivity
import com.telnevia.gimbalCamera.ui.fragment.MineFragment
import com.telnevia.gimbalCamera.ui.fragment.SkillFragment
import com.telnevia.gimbalCamera.widget.BottomTab
import com.telnevia.router.app.IAppModule
import host.server.CloudServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Home: the bottom tabs switch the pages; other modules reach the app's screens through the router; the skill tab leads to a product's manual; a new version
 * that the version check finds on the server is offered, its patch downloaded and merged with the installed APK into the new one.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so the update test can build file URLs from the server's base URL.
     */
    private lateinit var server: CloudServer

    @Before
    fun setUp() {
        // Clearing the withheld set keeps anything an earlier test withheld from carrying into
        // this one.
        server = CloudServer.start().apply { withheld.clear() }
    }

    private fun home(): HomeActivity = AppHost.launch(Intent(app, HomeActivity::class.java))

    @Test
    fun tabsSwitchPages() {
        val home = home()
        // gimbal and album come from their modules through the router
        val (gimbal, skill, album, mine) = home.supportFragmentManager.fragments
        assertTrue(skill is SkillFragment && mine is MineFragment)
        assertTrue(gimbal.isVisible)
        assertTrue(skill.isHidden && album.isHidden && mine.isHidden)
        // Selecting the album tab hides the gimbal page; the page is not removed.
        home.findViewById<BottomTab>(R.id.bottomTab).check(2)
        assertTrue(album.isVisible)
        assertTrue(gimbal.isHidden)
        home.findViewById<BottomTab>(R.id.bottomTab).check(3)
        assertTrue(mine.isVisible)
        assertTrue(album.isHidden)
    }

    @Test
    fun recreatedHomeHoldsOneFragmentPerTab() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        // Recreating the activity restores its fragments. Exactly four in the container, with one
        // visible, shows the tabs were not added a second time.
        controller.recreate()
        val fragments = controller.get().supportFragmentManager.fragments.filter { it.id == R.id.container }
        assertEquals(4, fragments.size)
        assertEquals(1, fragments.count { it.isVisible })
    }

    @Test
    fun routerReachesAppModuleAndTutorial() {
        // The cast fails unless "/app/module" resolves to this app's IAppModule.
        val module = ARouter.getInstance().build("/app/module").navigation() as IAppModule
        assertEquals(HomeActivity::class.java.name, module.homeActivityClassName)
        // ARouter keeps the context of its first init for the JVM, so the test hands it this one
        ARouter.getInstance().build("/app/activity/tutorial").withString("model", "Vimble 2").navigation(app)
        var intent: Intent? = null
        // The start may come later than navigation returns, so the application's started
        // activities are polled.
        assertTrue(AppHost.waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null })
        assertEquals(module.tutorialActivityClassName, intent!!.component!!.className)
        assertEquals("Vimble 2", intent!!.getStringExtra("model"))
    }

    @Test
    fun skillTabOpensProductManual() {
        val home = home()
        home.findViewById<BottomTab>(R.id.bottomTab).check(1)
        val lv = home.findViewById<ListView>(R.id.lvProduct)
        // Picks the product at position 1. Its manual file must not exist yet, so the screen has
        // to fetch it.
        lv.performItemClick(null, 1, 0)
        val intent = AppHost.nextStarted(home)!!
        assertEquals(InstructionTutorialActivity::class.java.name, intent.component!!.className)
        val manual = File(intent.getStringExtra("path")!!)
        assertFalse(manual.exists())
        val screen: InstructionTutorialActivity = AppHost.launch(intent)
        assertTrue("manual fetched", AppHost.waitUntil { manual.exists() && manual.length() > 0 })
        AppHost.pass(500)
        // An invisible load-fail layout means loading succeeded. The check reads pdfView as a
        // TextView showing the loaded file's name.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.layoutLoadFail).visibility)
        assertEquals(manual.name, screen.findViewById<TextView>(R.id.pdfView).text.toString())
    }

    @Test
    fun newVersionPatchIsDownloadedMergedAndInstalled() {
        // The app's cache directory, where the merged APK UpdateApp.apk is expected.
        val dir = File(MyApplication.getInstance().directoryManager.cacheDir)
        // the installed APK is the server's 1.0.2 release, which the server's 1.0.3 patch applies to
        val installed = File(app.filesDir, "installed.apk").apply { writeBytes(URL("${server.baseUrl}/files/FEIYUONANDROID_1.0.2.apk").readBytes()) }
        // Pointing the package's sourceDir at the seeded file makes it the APK the patch is merged
        // with.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.sourceDir = installed.path
        // Allowing package installs lets the update go on to hand the installer an intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val checked = AtomicBoolean()
        // An AtomicBoolean carries the callback's signal, since the check may finish on another
        // thread.
        AppVersionChecker().apply { callback = { checked.set(true) } }.check()
        assertTrue("version checked", AppHost.waitUntil { checked.get() })

        val home = home()
        // Home is launched after the check finishes. Tapping update must start the download and
        // show the downloading toast.
        assertTrue("new version offered", AppHost.clickDialogButton(app.getString(R.string.update)))
        assertEquals(app.getString(R.string.downloading), ShadowToast.getTextOfLatestToast())
        // the system's download service fetches the patch
        val manager = app.getSystemService(DownloadManager::class.java)
        var id = -1L
        // Walks every row and keeps the last row's id. If there are no rows, id stays -1.
        manager.query(DownloadManager.Query()).use { while (it.moveToNext()) id = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(manager).getRequest(id))
        assertEquals("${server.baseUrl}/files/FEIYUONANDROID_1.0.3.patch", request.uri.toString())
        // Plays the download service: it writes the server's patch bytes to the request's
        // destination, then marks the request successful so the app goes on to merge.
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL

        // the installer is handed the merged APK (the gimbal tab may start screens of its own meanwhile)
        assertTrue(AppHost.waitUntil {
            // Each round drains every started intent, since gimbal-tab screens may be queued ahead
            // of the installer. Any intent typed as a package archive ends the wait.
            generateSequence { AppHost.nextStarted(home) }.any { it.type == "application/vnd.android.package-archive" }
        })
        // Byte equality with the server's full new APK shows the patch was merged correctly with
        // the installed older one.
        assertArrayEquals(URL("${server.baseUrl}/files/FEIYUONANDROID_1.0.3.apk").readBytes(), File(dir, "UpdateApp.apk").readBytes())
    }
}
