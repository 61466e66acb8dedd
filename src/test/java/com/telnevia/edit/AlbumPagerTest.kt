/*
 * Drives the album pager activity in Robolectric over media files made by EditHost. The first test
 * opens the older photo and checks its date label, the share chooser, and the hand-off to the clip
 * editor. It then checks that delete asks first, that back posts a renew event and finishes, and
 * that other keys pass through. The second test opens a video, lays the window out at phone size
 * so the pager's player page exists, starts playback and reads the info popup. The class
 * subscribes to EventBus only around the back press, collecting event types in events.
 */
package com.telnevia.edit

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.telnevia.edit.event.ViAlbumEvent
import com.telnevia.edit.model.album.ViAlbumFile
import com.telnevia.edit.ui.activity.ViMediaClipActivity
import com.telnevia.edit.ui.activity.ViSwitchAlbumActivity
import com.telnevia.edit.utils.ViTimeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.telnevia.edit.customize.videoPlayer.ViMediaFileGSYVideoPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlbumPagerTest {
    /**
     * Filled only while this instance is registered on the default bus; filtered later for renew
     * events.
     */
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onAlbum(event: ViAlbumEvent) {
        events.add(event.tpye)
    }

    @Test
    fun pagerOpensSharesEditsAndDeletes() {
        EditHost.mediaStore()
        val photo = EditHost.file("a.jpg", day = 10)
        EditHost.file("c.mp4", day = 12, lengthMs = 20_000)
        // The extras choose the list and the starting entry. Newest first, entry 1 of the two
        // files is the day-10 photo, since the video is from day 12.
        val intent = Intent().putExtra("type", 2).putExtra("position", 1)
        val activity = Robolectric.buildActivity(ViSwitchAlbumActivity::class.java, intent).setup().get()
        val date = activity.findViewById<TextView>(R.id.tv_mediafile_data)
        // position 1 of the newest-first list is the older photo
        EditHost.waitFor("scan") { date.text.isNotEmpty() }
        // The expected label uses the modified time truncated to whole seconds (for example,
        // 1234567 ms becomes 1234000). This matters because EditHost's timestamps keep the current
        // milliseconds.
        assertEquals(ViTimeUtils.getWorkTime((photo.lastModified() / 1000 * 1000).toString()), date.text.toString())

        activity.findViewById<View>(R.id.iv_mediafile_share).performClick()
        // nextStartedActivity takes started intents in order, so the share check must come before
        // the edit check.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)

        activity.findViewById<View>(R.id.iv_mediafile_startmedia).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(ViMediaClipActivity::class.java.name, edit.component!!.className)
        // The editor gets the current page's file as the parcelable "bean" extra.
        assertEquals(photo.path, edit.getParcelableExtra<ViAlbumFile>("bean")!!.path)

        // delete asks first; the pager then shows the remaining video, back announces the change
        activity.findViewById<View>(R.id.iv_mediafile_delete).performClick()
        // The confirm button is found by its label inside the latest dialog's views, so this
        // depends on that string resource.
        EditHost.findText(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.vi_delect))!!.performClick()
        assertFalse(photo.exists())
        // After the delete only one page, the day-12 video, is left.
        assertEquals(1, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).adapter!!.count)
        // Registering just around the back press limits the captured events to what it posts.
        // Unregistering in finally drops this instance from the bus even if the assertion fails.
        EventBus.getDefault().register(this)
        try {
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // Only renew events are kept, and the expected list is a single 0. Exactly one must
        // arrive, and its type value must be 0.
        assertEquals(listOf(0), events.filter { it == ViAlbumEvent.TPYE_RENEW })
        assertTrue(activity.isFinishing)
        // other keys are not swallowed
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }

    @Test
    fun pagerPlaysAVideoAndShowsTheFileInfo() {
        EditHost.mediaStore()
        val video = EditHost.file("c.mp4", day = 12, lengthMs = 20_000)
        // The shadow media player gets a 20 s duration for this path, which the info text is
        // expected to show as 20S.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), ShadowMediaPlayer.MediaInfo(20_000, 0))
        val activity = Robolectric.buildActivity(ViSwitchAlbumActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        EditHost.waitFor("scan") { pager.adapter != null }
        val root = activity.window.decorView
        // Measuring and laying out the decor view at 1080x1920 makes the pager create its first
        // child, which is read as the video player.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val player = pager.getChildAt(0) as ViMediaFileGSYVideoPlayer
        player.findViewById<View>(R.id.start).performClick()
        // Advancing the main looper clock one second lets the player's posted prepare and start
        // steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(GSYVideoManager.instance().isPlaying)

        activity.findViewById<View>(R.id.iv_mediafile_info).performClick()
        val info = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as TextView
        // The popup text is the failure message, so a mismatch shows what the info actually said.
        assertTrue(info.text.toString(), info.text.contains(video.path) && info.text.contains("20S"))
    }
}
