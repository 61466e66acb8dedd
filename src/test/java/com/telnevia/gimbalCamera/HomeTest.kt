package com.telnevia.gimbalCamera

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.snail.commons.utils.EncryptUtils
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbalCamera.model.entity.AppNewVerInfo
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.InstructionTutorialActivity
import com.telnevia.gimbalCamera.ui.fragment.MineFragment
import com.telnevia.gimbalCamera.ui.fragment.SkillFragment
import com.telnevia.gimbalCamera.widget.BottomTab
import com.telnevia.jni.bsdiff.DiffPatchUtil
import com.telnevia.router.app.IAppModule
import host.server.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Home: the bottom tabs switch the pages; other modules reach the app's screens through the router; the skill tab leads to a product's manual; a new version
 * found at start is offered, and its patch merged with the installed APK into the new one.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CloudServer.start()
    }

    private fun home(): HomeActivity = AppHost.launch(Intent(app, HomeActivity::class.java))

    @Test
    fun tabsSwitchPages() {
        val home = home()
        val fragments = home.supportFragmentManager.fragments
        val skill = fragments.first { it is SkillFragment }
        val mine = fragments.first { it is MineFragment }
        assertTrue(skill.isHidden && mine.isHidden)
        home.findViewById<BottomTab>(R.id.bottomTab).check(1)
        assertTrue(skill.isVisible)
        assertFalse(mine.isVisible)
        home.findViewById<BottomTab>(R.id.bottomTab).check(3)
        assertTrue(mine.isVisible)
        assertFalse(skill.isVisible)
    }

    @Test
    fun routerReachesAppModuleAndTutorial() {
        val module = ARouter.getInstance().build("/app/module").navigation() as IAppModule
        assertEquals(HomeActivity::class.java.name, module.homeActivityClassName)
        // ARouter keeps the context of its first init for the JVM, so the test hands it this one
        ARouter.getInstance().build("/app/activity/tutorial").withString("model", "Vimble 2").navigation(app)
        var intent: Intent? = null
        assertTrue(AppHost.waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null })
        assertEquals(module.tutorialActivityClassName, intent!!.component!!.className)
        assertEquals("Vimble 2", intent!!.getStringExtra("model"))
    }

    @Test
    fun skillTabOpensProductManual() {
        val home = home()
        home.findViewById<BottomTab>(R.id.bottomTab).check(1)
        val lv = home.findViewById<ListView>(R.id.lvProduct)
        lv.performItemClick(null, 1, 0)
        val intent = AppHost.nextStarted(home)!!
        assertEquals(InstructionTutorialActivity::class.java.name, intent.component!!.className)
        val manual = File(intent.getStringExtra("path")!!)
        assertFalse(manual.exists())
        val screen: InstructionTutorialActivity = AppHost.launch(intent)
        assertTrue("manual fetched", AppHost.waitUntil { manual.exists() && manual.length() > 0 })
        AppHost.pass(500)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.layoutLoadFail).visibility)
        assertEquals(manual.name, screen.findViewById<TextView>(R.id.pdfView).text.toString())
    }

    @Test
    fun newVersionPatchIsMergedAndInstalled() {
        val dir = File(MyApplication.getInstance().directoryManager.cacheDir)
        val installed = File(app.filesDir, "installed.apk").apply { writeBytes(ByteArray(4000) { (it % 13).toByte() }) }
        val newApk = File(app.filesDir, "new.apk").apply { writeBytes(ByteArray(4500) { (it % 11).toByte() }) }
        val patch = File(dir, "UpdateApp.patch")
        DiffPatchUtil().generatePatch(installed.path, newApk.path, patch.path)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.sourceDir = installed.path
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val gson = Gson()
        MyApplication.getInstance().appNewVerInfo = AppNewVerInfo(
            gson.fromJson("""{"version":"1.0.3","descEn":"Faster","checkSum":"${EncryptUtils.getFileMD5Code(newApk)}"}""", FileVerInfo.Cell::class.java),
            gson.fromJson("""{"checkSum":"${EncryptUtils.getFileMD5Code(patch)}"}""", FileVerInfo.Cell::class.java))

        val home = home()
        assertTrue("new version offered", AppHost.clickDialogButton(app.getString(R.string.update)))
        var install: Intent? = null
        assertTrue(AppHost.waitUntil { install = AppHost.nextStarted(home); install != null })
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals(EncryptUtils.getFileMD5Code(newApk), EncryptUtils.getFileMD5Code(File(dir, "UpdateApp.apk")))
    }
}
