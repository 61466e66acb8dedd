/*
 * A Robolectric test that opens the advanced settings screen with two video sizes and picks the
 * second one from the resolution dialog. It then checks that the choice is stored in MMKV and
 * posted exactly once on the camera module's event bus. The test object subscribes to that bus
 * itself, so onEvent collects every EventData posted while it is registered.
 */
package com.telnevia.android.camera

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.entity.EventData
import com.telnevia.basic.util.getMMKV
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CameraAdvancedSettingsTest {
    /**
     * Filled only between register and unregister in the test.
     */
    private val events = ArrayList<EventData>()

    @Subscribe
    fun onEvent(data: EventData) {
        events.add(data)
    }

    /**
     * A RecyclerView binds rows only after measure and layout; a 1080 by 1920 box gives the first
     * rows view holders, so findViewHolderForAdapterPosition does not return null for them.
     */
    private fun RecyclerView.laidOut(): RecyclerView {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return this
    }

    /**
     * A depth-first search for the first RecyclerView in a view tree, such as a dialog's decor
     * view; returns null if there is none.
     */
    private fun recyclerIn(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { recyclerIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun chosenVideoResolutionIsSavedAndAnnounced() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraAdvancedSettingsActivity::class.java)
            .putExtra("video_sizes", arrayListOf("1080P 30FPS", "720P 30FPS"))
        val activity = Robolectric.buildActivity(CameraAdvancedSettingsActivity::class.java, intent).setup().get()
        // Registered after setup, so events posted while the screen starts are not collected.
        InternalCameraModule.instance.eventBus.register(this)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerAdvancedSettings).laidOut()
        // rows: pro mode, watermark, pano originals, then the video resolution list
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val choices = recyclerIn(ShadowDialog.getLatestDialog().window!!.decorView)!!.laidOut()
        choices.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Runs the pending main-thread work, so the save and the event post are done before the
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle()
        InternalCameraModule.instance.eventBus.unregister(this)
        assertEquals("720P 30FPS", getMMKV().decodeString("mmkv_video_resolution", ""))
        assertEquals(listOf(EventData("com.feiyu.resolution_notify", "720P 30FPS")), events)
    }
}
