/*
 * Robolectric tests of the settings screens, driven through the AppHost helper with the local
 * CloudServer running where the start needs it. The language test depends on order:
 * MultiLanguageActivity stores the choice in MMKV under locale_info, and activities launched after
 * it read that value; a launcher start then rewrites it. The cache test writes a file into the
 * app's cache directory and checks the size label before and after the clear is confirmed.
 */
package com.telnevia.gimbalCamera

import android.content.Intent
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.snail.commons.utils.FileUtils
import com.telnevia.basic.util.getMMKV
import com.telnevia.basic.widget.ArrowItem
import com.telnevia.gimbalCamera.ui.activity.FAQActivity
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.ui.activity.MultiLanguageActivity
import com.telnevia.gimbalCamera.ui.activity.SettingsActivity
import com.telnevia.gimbalCamera.ui.activity.SplashActivity
import host.server.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

/**
 * Settings: the language chosen is kept and applied to the screens till the next start writes
 * English; the cache size is shown and the cache cleared on confirmation; the FAQ page is the
 * bundled one.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The application Robolectric builds for each test, used here to build intents and read
     * strings.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun languageChosenIsKeptAndAppliedTillTheNextStart() {
        CloudServer.start()
        AppHost.launch<HomeActivity>(Intent(app, HomeActivity::class.java))
        val screen: MultiLanguageActivity = AppHost.launch(Intent(app, MultiLanguageActivity::class.java))
        val lv = screen.findViewById<ListView>(R.id.lv)
        // The list holds 14 languages. Position 4 is stored as "de-DE", and performItemClick with
        // a null view calls the item click listener as a tap would.
        assertEquals(14, lv.adapter.count)
        lv.performItemClick(null, 4, 0)
        assertEquals("de-DE", getMMKV().decodeString("locale_info"))
        val next: SettingsActivity = AppHost.launch(Intent(app, SettingsActivity::class.java))
        assertEquals(Locale("de", "DE"), next.resources.configuration.locales[0])
        assertEquals(Locale("de", "DE"), Locale.getDefault())

        AppHost.launch<MultiLanguageActivity>(Intent(app, MultiLanguageActivity::class.java))
            .findViewById<ListView>(R.id.lv).performItemClick(null, 0, 0)
        // Position 0 removes the stored key, so screens opened afterwards fall back to
        // sysDefaultLocale.
        assertNull(getMMKV().decodeString("locale_info"))
        AppHost.launch<SettingsActivity>(Intent(app, SettingsActivity::class.java))
        assertEquals(MyApplication.getInstance().sysDefaultLocale, Locale.getDefault())

        // the next start writes English once the permissions are granted, and so does home made anew after a choice
        val splash: SplashActivity = AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The first start shows a permission explanation, which OK dismisses; "en-" is written
        // only after the grant, and the next line reads it as Locale("en", "").
        AppHost.clickDialogButton(app.getString(R.string.ok))
        AppHost.grantRequestedPermissions(splash)
        assertEquals("en-", getMMKV().decodeString("locale_info"))
        assertEquals(Locale("en", ""), AppHost.launch<SettingsActivity>(Intent(app, SettingsActivity::class.java)).resources.configuration.locales[0])
        AppHost.launch<MultiLanguageActivity>(Intent(app, MultiLanguageActivity::class.java))
            .findViewById<ListView>(R.id.lv).performItemClick(null, 4, 0)
        // German chosen again is overwritten with "en-", so the stored value is polled for up to
        // 1500 ms rather than read once.
        assertTrue(AppHost.waitUntil(1500) { getMMKV().decodeString("locale_info") == "en-" })
    }

    @Test
    fun cacheSizeShownAndCleared() {
        val cache = File(MyApplication.getInstance().directoryManager.cacheDir)
        // 3000 bytes give a nonzero size, and comparing with FileUtils.formatFileSize keeps the
        // test independent of the number format.
        File(cache, "old.bin").writeBytes(ByteArray(3000))
        val screen: SettingsActivity = AppHost.launch(Intent(app, SettingsActivity::class.java))
        val item = screen.findViewById<ArrowItem>(R.id.cleanCaches)
        val shown = FileUtils.formatFileSize(3000)
        // The size label may not be set when the screen opens, so it is waited for.
        assertTrue(AppHost.waitUntil { AppHost.find(item) { it is TextView && it.text == shown } != null })
        item.performClick()
        assertTrue(AppHost.clickDialogButton(app.getString(R.string.yes)))
        // After Yes, the directory is left in place but holds no files, and the label shows the
        // formatted size of 0.
        assertEquals(0, cache.listFiles()!!.size)
        assertNotNull(AppHost.find(item) { it is TextView && it.text == FileUtils.formatFileSize(0) })
    }

    @Test
    fun faqShowsBundledPage() {
        val screen: FAQActivity = AppHost.launch(Intent(app, FAQActivity::class.java))
        // The WebView's shadow records the last URL loaded; the next line checks that the asset
        // exists.
        assertEquals("file:///android_asset/smfaq/faq.html", shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertNotNull(app.assets.open("smfaq/faq.html"))
    }
}
