/*
 * Feeds one picked 70 s video to the smart-cut screen through its own onActivityResult, then reads
 * its private track and timeline by reflection to check the beat cut. It goes on to the volume key
 * and opens the clip chooser for the second clip. Another video is picked there, and the chooser's
 * result is passed back the same way. The test then checks that the window is swapped and its
 * length kept.
 */
package com.telnevia.edit

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoTrack
import com.telnevia.edit.model.ViSmartClipBean
import com.telnevia.edit.model.album.ViAlbumFile
import com.telnevia.edit.ui.activity.ViSelectClipActivity
import com.telnevia.edit.ui.activity.ViSmartMediaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmartCutTest {
    /**
     * Reads a private field by reflection; getDeclaredField looks only at the receiver's own
     * class, and the unchecked cast fails only where the value is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Calls the screen's onActivityResult reflectively with RESULT_OK, as if a started screen had
     * returned; the method must be declared on ViSmartMediaActivity itself.
     */
    private fun ViSmartMediaActivity.result(request: Int, data: Intent) =
        ViSmartMediaActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(this, request, Activity.RESULT_OK, data)

    @Test
    fun cutsTheVideosToTheBeatAndChangesAWindow() {
        EditHost.mediaStore()
        val video = EditHost.file("long.mp4", lengthMs = 70_000)
        val other = EditHost.file("other.mp4", day = 11, lengthMs = 30_000)
        val activity = Robolectric.buildActivity(ViSmartMediaActivity::class.java).setup().get()
        // The album entry gives the duration as 70 for the 70 000 ms file.
        val file = ViAlbumFile().apply { path = video.path; mediaType = 2; duration = 70; width = 1920; height = 1080 }
        activity.result(ViSmartMediaActivity.REQUEST_CODE_CHOOSE, Intent().putParcelableArrayListExtra("datas", arrayListOf(file)))

        // the first beat music has three 2 s gaps: three 2 s windows of the video
        val track: NvsVideoTrack = activity.field("mVideoTrack")
        val timeline: NvsTimeline = activity.field("m_timeline")
        assertEquals(3, track.clipCount)
        // Trims use the unit in which the 70 s source is 70 000 000, so three 2 000 000 windows
        // make a 6 000 000 timeline.
        assertEquals(6_000_000L, timeline.duration)
        for (i in 0 until 3) {
            val clip = track.getClipByIndex(i)
            assertEquals(2_000_000L, clip.trimOut - clip.trimIn)
            assertTrue(clip.trimOut <= 70_000_000L)
        }

        // the volume key mutes the original audio, a second press brings it back at its own level
        val volume = activity.findViewById<View>(R.id.iv_volume)
        volume.performClick()
        // Only the first clip's left channel is checked after muting, and exactly, with zero
        // delta.
        assertEquals(0f, track.getClipByIndex(0).volumeGain.leftVolume, 0f)
        volume.performClick()
        assertEquals(List(3) { 1f }, (0 until 3).map { track.getClipByIndex(it).volumeGain.leftVolume })

        // tapping a clip opens the window chooser with that clip
        val clips = activity.findViewById<RecyclerView>(R.id.recyclerview_clip).adapter as BaseQuickAdapter<*, *>
        // Position 1 is the second clip, whose trimIn the chooser intent must carry.
        clips.onItemClickListener.onItemClick(clips, null, 1)
        val choose = shadowOf(activity).nextStartedActivity
        val bean = choose.getParcelableExtra<ViSmartClipBean>("bean")!!
        assertEquals(track.getClipByIndex(1).trimIn, bean.trimIn)

        // the chooser: another video gets a window of the same length
        val chooser = Robolectric.buildActivity(ViSelectClipActivity::class.java, choose).setup().get()
        val grid = chooser.findViewById<RecyclerView>(R.id.recyclerview).adapter as com.telnevia.edit.adapter.ViMediaAlbumAdapter
        // The chooser's album fills after the screen is set up, so the test waits until an item
        // that is not a section header appears.
        EditHost.waitFor("scan") { grid.data.any { !it.isHeader } }
        // Header rows share the list, so the index is found among media items by path.
        val position = grid.data.indexOfFirst { !it.isHeader && it.t.path == other.path }
        (grid as BaseQuickAdapter<*, *>).onItemClickListener.onItemClick(grid, null, position)
        chooser.findViewById<View>(R.id.tv_select).performClick()
        val chosen = shadowOf(chooser).resultIntent.getParcelableExtra<ViSmartClipBean>("bean")!!
        assertEquals(other.path, chosen.path)
        assertEquals(2_000_000L, chosen.trimOut - chosen.trimIn)

        // Request code 100 is the one under which the smart-cut screen takes the chooser's result,
        // and the chooser's result intent is handed over unchanged.
        activity.result(100, shadowOf(chooser).resultIntent)
        assertEquals(other.path, track.getClipByIndex(1).filePath)
        // The swap keeps the total at 6 000 000 because the new window has the same 2 000 000
        // length.
        assertEquals(6_000_000L, timeline.duration)
    }
}
