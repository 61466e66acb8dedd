/*
 * Robolectric checks of the custom widgets. Each test builds a widget on a freshly set-up activity
 * and lays it out at a fixed size when its geometry matters. It then drives the widget with
 * synthetic touches or setters and reads back views, scroll offsets or listener calls. The main
 * looper is idled after layout and after animated changes, because those steps take effect only
 * once queued work runs.
 */
package com.telnevia.basic.widget

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telnevia.basic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * This is rebuilt before every test, so each widget gets a new, fully started activity.
     */
    private lateinit var controller: ActivityController<AppCompatActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    }

    /**
     * Gives the view an exact pixel size and runs pending main-looper work, so layout is done
     * before sizes or scroll offsets are read.
     */
    private fun show(view: View, width: Int, height: Int) {
        activity.setContentView(view, ViewGroup.LayoutParams(width, height))
        shadowOf(activity.mainLooper).idle()
    }

    /**
     * Sends one event at the given x and at y 10, with the same down time and event time. The
     * tests send no move events between down and up.
     */
    private fun touch(view: View, action: Int, x: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10f, 0))
    }

    @Test
    fun arrowItemShowsItsAttributesAndNewValues() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.base_Content, "Clear cache")
            .addAttribute(R.attr.base_ArrowVisible, "false")
            .addAttribute(R.attr.base_IconVisible, "false")
            .build()
        val item = ArrowItem(activity, attrs)
        assertEquals("Clear cache", item.findViewById<TextView>(R.id.tvContent).text.toString())
        // A hidden arrow becomes INVISIBLE and keeps its space, while a hidden icon becomes GONE.
        assertEquals(View.INVISIBLE, item.findViewById<ImageView>(R.id.ivArrow).visibility)
        assertEquals(View.GONE, item.findViewById<ImageView>(R.id.ivIcon).visibility)
        item.setValue("12 MB")
        assertEquals("12 MB", item.findViewById<TextView>(R.id.tvValue).text.toString())
    }

    @Test
    fun simpleTitleBarShowsItsTitleAndItsBackButtonClosesTheScreen() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.base_Title, "Settings").build()
        val bar = SimpleTitleBar(activity, attrs)
        assertEquals("Settings", bar.getTitleView()!!.text.toString())
        bar.setTitle("Language")
        assertEquals("Language", bar.getTitleView()!!.text.toString())
        // The back button finishes the activity that the bar was built with.
        bar.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
        bar.isBackVisible = false
        assertFalse(bar.isBackVisible)
    }

    @Test
    fun scaleSelectorSelectsAndSnapsToTheNearerSlot() {
        val selector = ScaleSelector(activity)
        selector.totalScales = 10
        show(selector, 500, 100)
        selector.selectPosition(3)
        // Runs 20 ms of queued main-looper work, so the selection's scroll has taken effect before
        // scrollX is read.
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(20))
        assertEquals(3, selector.selectedPosition)
        // Position 3 scrolls to 100 and position 5 to 300, so the slots here lie 100 px apart.
        assertEquals(100, selector.scrollX)
        val reported = ArrayList<Int>()
        // The callback is set after selectPosition, so the programmatic selection does not appear
        // in reported.
        selector.onSelectCallback = object : ScaleSelector.OnSelectCallback {
            override fun onSelect(position: Int) {
                reported.add(position)
            }
        }
        touch(selector, MotionEvent.ACTION_DOWN, 250f)
        // The drag is faked by scrolling between down and up. 260 lies 40 px from slot 5 at 300
        // and 60 px from slot 4 at 200, so the release snaps to slot 5.
        selector.scrollTo(260, 0)
        touch(selector, MotionEvent.ACTION_UP, 250f)
        // Two seconds lets the snap finish, after which the selector reports idle.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(5), reported)
        assertEquals(300, selector.scrollX)
        assertTrue(selector.isIdle)
    }

    @Test
    fun slideBarReportsTouchesAndClampsSetValues() {
        val bar = SlideBar(activity, null)
        show(bar, 245, 60)
        val changes = ArrayList<String>()
        bar.setOnSlideBarChangeListener(object : SlideBar.OnSlideBarChangeListener {
            override fun onProgressChanged(slideBar: SlideBar, progress: Int, fromUser: Boolean) {
                changes.add("$progress $fromUser")
            }

            override fun onStartTrackingTouch(slideBar: SlideBar) {}

            override fun onStopTrackingTouch(slideBar: SlideBar) {}
        })
        // The slider centre runs from 22.5 to 222.5 for 0..100, so x 122.5 is 50.
        touch(bar, MotionEvent.ACTION_DOWN, 122.5f)
        // Across these two calls the listener hears one change, 100 with fromUser false, and
        // progress ends at 100.
        bar.setProgress(150)
        bar.setProgress(100)
        // The touch down alone reports 50 as a user change; no move or up event is needed for it.
        assertEquals(listOf("50 true", "100 false"), changes)
        assertEquals(100, bar.progress)
    }
}
