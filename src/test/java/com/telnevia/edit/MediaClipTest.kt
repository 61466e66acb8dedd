/*
 * Runs the clip editor end to end. It grants storage permissions and feeds a video and a photo
 * back as a picker result. It then checks the timeline's clip order and duration, the layout of
 * the preview and clip bars, a speed change, a transition and a caption, and the exported file.
 * Private activity fields are read by reflection. compileDataPath is cleared first and read after
 * export, so the folder listed is the one set during this run.
 */
package com.telnevia.edit

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoTrack
import com.telnevia.edit.dvconfig.ViGlobal
import com.telnevia.edit.model.album.ViAlbumFile
import com.telnevia.edit.ui.activity.ViMediaClipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaClipTest {
    /**
     * Each entry points at a one-byte file, so length must come from registered metadata. Callers
     * pass type 2 for the video and 1 for the photo.
     */
    private fun media(name: String, type: Int, added: Long): ViAlbumFile {
        val f = File(File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }, name)
        f.writeBytes(byteArrayOf(1))
        return ViAlbumFile().apply { path = f.path; mediaType = type; addDate = added; width = 1920; height = 1080 }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> ViMediaClipActivity.field(name: String): T =
        ViMediaClipActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun importEditAndExport() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ViGlobal.compileDataPath = null
        val video = media("v.mp4", 2, 1000)
        val photo = media("p.jpg", 1, 2000)
        // Only the video gets a duration, 10 s, from the metadata shadow.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        val activity = Robolectric.buildActivity(ViMediaClipActivity::class.java).setup().get()

        // import from the picker: newest first, a still lasts 4 s
        activity.onActivityResult(100, 100, Intent().putParcelableArrayListExtra("datas", arrayListOf(video, photo)))
        val timeline: NvsTimeline = activity.field("m_timeline")
        val track: NvsVideoTrack = activity.field("mVideoTrack")
        // The photo has the later addDate (2000 against 1000), so it comes first.
        assertEquals(listOf(photo.path, video.path), (0 until track.clipCount).map { track.getClipByIndex(it).filePath })
        // Timeline time is in microseconds: a 4 s still plus the 10 s video gives 14,000,000.
        assertEquals(14_000_000L, timeline.duration)
        // on the host's phone-size screen the preview and both clip bars get height inside the window
        shadowOf(Looper.getMainLooper()).idle()
        for (id in listOf(R.id.livewindow, R.id.recyclerviewClip, R.id.recyclerview)) {
            val shown = Rect()
            assertTrue(activity.resources.getResourceEntryName(id), activity.findViewById<View>(id).getGlobalVisibleRect(shown) && shown.height() > 0)
        }

        // the video clip at double speed takes half its time
        val strip = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerviewClip)
        val clips = strip.adapter as BaseQuickAdapter<*, *>
        // Strip position 1 is the video, selected before the speed change applies to it.
        clips.onItemClickListener.onItemClick(clips, strip, 1)
        activity.setVideoClipSpeed(2.0, true)
        // At 2x the 10 s video takes 5 s; with the 4 s still the total is 9,000,000.
        assertEquals(9_000_000L, timeline.duration)

        // a built-in transition after the first clip, a caption at the playhead
        activity.setPackagedTransition("Fade", 1, 1)
        activity.frameEffectAnimExit(true)
        activity.findViewById<View>(R.id.iv_add_text).performClick()
        // The caption is expected at position 0, where the playhead still sits.
        assertEquals(1, timeline.getCaptionsByTimelinePosition(0).size)

        // export writes the timeline to the compile folder
        activity.findViewById<View>(R.id.iv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one .mp4 was written.
        val out = ViGlobal.compileDataPath.listFiles { f -> f.name.endsWith(".mp4") }!!.single()
        // The export is read as text. It must name the speed, transition and caption, and its
        // first line must begin with timeline and end with watermark.
        val text = out.readText()
        assertTrue(text, text.contains("speed 2.0") && text.contains("transition Fade") && text.contains("caption " + activity.getString(R.string.vi_word_edit)))
        assertTrue(text.startsWith("timeline") && text.lines()[0].endsWith("watermark"))
    }
}
