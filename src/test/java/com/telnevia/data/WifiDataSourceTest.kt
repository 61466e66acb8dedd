/*
 * Exercises the Wi-Fi password store through its callback API. Each helper starts an asynchronous
 * insert or load, then pumps the Robolectric main looper until the callback has written a result.
 * The test expects a missing SSID to report no data. A second insert for the same SSID must
 * replace its password without touching other SSIDs, and the database file app.db must exist
 * afterwards.
 */
package com.telnevia.data

import android.os.Looper
import com.telnevia.basic.BaseApplication
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.local.entity.Wifi
import com.telnevia.data.local.source.WifiDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Wi-Fi password store (Room) as the camera Wi-Fi pages use it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class WifiDataSourceTest {
    /**
     * Polls for up to 10 seconds, idling the main looper between checks so callbacks posted there
     * can run. If the value is still null when time runs out, the final !! throws.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10000
        while (value() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return value()!!
    }

    private fun WifiDataSource.save(wifi: Wifi): String {
        var outcome: String? = null
        insert(wifi, object : OperateCallback {
            // "ok" marks success; on error the string carries the throwable, so a failed assertion
            // shows what went wrong.
            override fun onSuccess() { outcome = "ok" }
            override fun onError(t: Throwable?) { outcome = "error $t" }
        })
        return await { outcome }
    }

    private fun WifiDataSource.password(ssid: String): String {
        var outcome: String? = null
        load(ssid, object : LoadCallback<Wifi> {
            override fun onLoaded(data: Wifi) { outcome = data.password }
            // "none" marks missing data, which no password saved in this test equals.
            override fun onDataNotAvailable() { outcome = "none" }
        })
        return await { outcome }
    }

    @Test
    fun passwordSavedReadAndReplaced() {
        val store = DataSourceFactory.getDataSource(WifiDataSource::class.java)
        assertEquals("none", store.password("CAM-1"))
        assertEquals("ok", store.save(Wifi("CAM-1", "first")))
        assertEquals("ok", store.save(Wifi("CAM-2", "other")))
        assertEquals("first", store.password("CAM-1"))
        assertEquals("ok", store.save(Wifi("CAM-1", "second")))
        assertEquals("second", store.password("CAM-1"))
        assertEquals("other", store.password("CAM-2"))
        assertTrue(BaseApplication.instance.getDatabasePath("app.db").exists())
    }
}
