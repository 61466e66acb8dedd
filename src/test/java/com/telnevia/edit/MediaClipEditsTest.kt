/*
 * Opens ViMediaClipActivity under Robolectric with one imported 20-second clip and drives its
 * edits through views, adapter listeners and the activity's public methods. It then inspects the
 * timeline and tracks. Private fields are read by reflection through field, so those reads depend
 * on the field names. import feeds album files back through onActivityResult, which makes the
 * activity build a new timeline. Several tests check that captions, clip order and copies survive
 * that rebuild. EditHost.file takes milliseconds, while timeline positions are in microseconds:
 * 20_000 ms shows as 20_000_000.
 */
package com.telnevia.edit

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.telnevia.edit.adapter.ViClipVideoAdapter
import com.telnevia.edit.adapter.ViMediaClipAdapter
import com.telnevia.edit.model.media.ViMediaMusicBean
import android.graphics.Canvas
import android.graphics.PointF
import android.widget.EditText
import com.telnevia.edit.mssdk.EditDialogFragment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsVideoTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.telnevia.edit.model.ViMusicBean
import com.telnevia.edit.model.album.ViAlbumFile
import com.telnevia.edit.model.media.ViMediaEffectBean
import com.telnevia.edit.ui.activity.ViMediaClipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaClipEditsTest {
    private lateinit var activity: ViMediaClipActivity

    /**
     * getDeclaredField finds only fields declared on ViMediaClipActivity itself. The read is done
     * afresh on each call, so a replaced object is always picked up.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(name: String): T =
        ViMediaClipActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as T

    /**
     * Each file becomes a 1280x720 ViAlbumFile with mediaType 2 under the "datas" extra, delivered
     * with codes 100/100.
     */
    private fun import(vararg files: File) = activity.onActivityResult(100, 100, Intent().putParcelableArrayListExtra("datas",
        ArrayList(files.map { f -> ViAlbumFile().apply { path = f.path; mediaType = 2; width = 1280; height = 720 } })))

    /**
     * A getter rather than a stored value, because an import replaces m_timeline.
     */
    private val timeline get() = field<NvsTimeline>("m_timeline")

    @Before
    fun open() {
        // setup drives the activity through create, start and resume before the first clip is
        // imported.
        activity = Robolectric.buildActivity(ViMediaClipActivity::class.java).setup().get()
        import(EditHost.file("v.mp4", lengthMs = 20_000))
    }

    @Test
    fun itemsKeepTheirSpanWhenTheTimelineIsRebuilt() {
        NvsStreamingContext.getInstance().seekTimeline(timeline, 2_000_000, 1, 0)
        activity.findViewById<View>(R.id.iv_add_text).performClick()
        // A caption added at the 2 s playhead spans 2 s to 7 s.
        assertEquals(listOf(2_000_000L, 7_000_000L), timeline.getCaptionsByTimelinePosition(3_000_000).map { listOf(it.inPoint, it.outPoint) }.single())
        // importing more files builds a new timeline and puts the caption back where it was
        activity.frameEffectAnimExit(true)
        import(EditHost.file("w.mp4", lengthMs = 10_000))
        // 20 s plus 10 s of clips gives 30_000_000 µs.
        assertEquals(30_000_000L, timeline.duration)
        val caption = timeline.getCaptionsByTimelinePosition(3_000_000).single()
        assertEquals(listOf(2_000_000L, 7_000_000L), listOf(caption.inPoint, caption.outPoint))
    }

    @Test
    fun heldEffectEndsAtThePlayheadAndMusicIsDeletedByChoice() {
        activity.startFilterFx("D0001", 1)
        // One second of looper time passes while the effect is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        activity.endFilterFx("Soul", 1)
        val fx = field<ViMediaEffectBean>("mEffectBean").videoFx
        assertEquals(0L, fx.inPoint)
        // The effect starts at 0 and ends where the playhead stands when it is released.
        assertEquals(NvsStreamingContext.getInstance().getTimelineCurrentPosition(timeline), fx.outPoint)

        fun music(name: String) = ViMusicBean().apply { this.name = name; path = EditHost.file(name, folder = "Music", lengthMs = 3_000).path; duration = 3_000 }
        activity.onActivityResult(ViMediaClipActivity.REQUEST_MUSIC, 22, Intent().putExtra("mediaMusic", music("a.mp3")))
        activity.onActivityResult(ViMediaClipActivity.REQUEST_MUSIC, 22, Intent().putExtra("mediaMusic", music("b.mp3")))
        val audio = field<NvsAudioTrack>("mAudioTrack")
        assertEquals(2, audio.clipCount)
        // Two songs were added; afterwards only a.mp3 remains, so the later b.mp3 is the one
        // removed.
        activity.deleteMusic()
        assertEquals(listOf("a.mp3"), (0 until audio.clipCount).map { File(audio.getClipByIndex(it).filePath).name })
    }

    @Test
    fun draggedClipsKeepTheirOrderWhenTheTimelineIsRebuilt() {
        import(EditHost.file("x.mp4", lengthMs = 5_000))
        val strip = activity.findViewById<RecyclerView>(R.id.recyclerviewClip)
        shadowOf(Looper.getMainLooper()).idle()
        // A 100_000 px wide layout keeps every clip's holder laid out, so the lookups below are
        // non-null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        strip.layout(0, 0, 100_000, 300)
        val clips = strip.adapter as BaseItemDraggableAdapter<*, *>
        // Dragging position 0 onto 1 swaps v.mp4 and x.mp4.
        clips.onItemDragMoving(strip.findViewHolderForAdapterPosition(0)!!, strip.findViewHolderForAdapterPosition(1)!!)
        clips.onItemDragEnd(strip.findViewHolderForAdapterPosition(0)!!)
        import(EditHost.file("w.mp4", lengthMs = 10_000))
        val track = field<NvsVideoTrack>("mVideoTrack")
        // The dragged order x, v must survive the rebuild, with w appended.
        assertEquals(listOf("x.mp4", "v.mp4", "w.mp4"), (0 until track.clipCount).map { File(track.getClipByIndex(it).filePath).name })
    }

    @Test
    fun captionIsMovedByDragAndRetypedByTap() {
        activity.findViewById<View>(R.id.iv_add_text).performClick()
        val caption = timeline.getCaptionsByTimelinePosition(0).single()
        val live = activity.findViewById<View>(R.id.livewindow)
        // Laid out at exactly the timeline's size, so view pixels map one to one.
        live.layout(0, 0, 1280, 720)
        // the live window shows the 1280x720 timeline at one view pixel per unit: 50 px right, 20 px down
        activity.onDrag(PointF(600f, 300f), PointF(650f, 320f))
        // The y translation takes the opposite sign of the screen drag: 20 px down gives -20.
        assertEquals(PointF(50f, -20f), caption.captionTranslation)

        activity.onClick()
        // Idling lets the fragment transaction that shows the edit dialog commit before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.fragmentManager.findFragmentByTag("editDialogFragment") as EditDialogFragment
        // The input is located through EditHost.findText using the vi_word_edit string.
        val input = dialog.dialog!!.window!!.decorView.let { EditHost.findText(it, activity.getString(R.string.vi_word_edit)) } as EditText
        input.setText("Hello")
        EditHost.findText(dialog.dialog!!.window!!.decorView, activity.getString(android.R.string.ok))!!.performClick()
        assertEquals("Hello", caption.text)
    }
    /**
     * Selects a clip the way a tap does, through the adapter's click listener, then idles so the
     * UI follows.
     */
    private fun selectClip(index: Int): ViClipVideoAdapter {
        val strip = activity.findViewById<RecyclerView>(R.id.recyclerviewClip)
        val clips = strip.adapter as ViClipVideoAdapter
        clips.onItemClickListener.onItemClick(clips, strip, index)
        shadowOf(Looper.getMainLooper()).idle()
        return clips
    }

    @Test
    fun splitCutsTheSelectedClipAtThePlayhead() {
        selectClip(0)
        activity.findViewById<TabLayout>(R.id.tablayout).let { it.selectTab(it.getTabAt(3)) }
        shadowOf(Looper.getMainLooper()).idle()
        activity.onPlaybackTimelinePosition(timeline, 5_000_000)
        activity.findViewById<View>(R.id.tv_left_crop).performClick()
        val clip = field<NvsVideoTrack>("mVideoTrack").getClipByIndex(0)
        // Cutting the 20 s clip at 5 s leaves trimIn at 5 s and a 15 s timeline.
        assertEquals(listOf(5_000_000L, 15_000_000L), listOf(clip.trimIn, timeline.duration))
    }

    @Test
    fun cropsOfAFastClipCutTheSourceAtThePlayhead() {
        selectClip(0)
        activity.setVideoClipSpeed(2.0, true)
        activity.findViewById<TabLayout>(R.id.tablayout).let { it.selectTab(it.getTabAt(3)) }
        shadowOf(Looper.getMainLooper()).idle()
        // 20 s of source at speed 2 take 10 s: the playhead at 6 s stands at 12 s of source, at 2 s on 4 s
        activity.onPlaybackTimelinePosition(timeline, 6_000_000)
        activity.findViewById<View>(R.id.tv_right_crop).performClick()
        activity.onPlaybackTimelinePosition(timeline, 2_000_000)
        activity.findViewById<View>(R.id.tv_left_crop).performClick()
        val clip = field<NvsVideoTrack>("mVideoTrack").getClipByIndex(0)
        // The right crop ends one microsecond before 12 s of source; the left crop starts at 4 s.
        assertEquals(listOf(4_000_000L, 12_000_000L - 1), listOf(clip.trimIn, clip.trimOut))
    }

    @Test
    fun copiedClipStaysBesideItsOriginalWhenTheTimelineIsRebuilt() {
        import(EditHost.file("x.mp4", lengthMs = 5_000))
        selectClip(0)
        // Copies the selected first clip next to itself.
        activity.findViewById<View>(R.id.iv_anti_retreat).performClick()
        import(EditHost.file("w.mp4", lengthMs = 10_000))
        val track = field<NvsVideoTrack>("mVideoTrack")
        // The copy stays directly after its original; x and then w follow.
        assertEquals(listOf("v.mp4", "v.mp4", "x.mp4", "w.mp4"), (0 until track.clipCount).map { File(track.getClipByIndex(it).filePath).name })
    }

    @Test
    fun draggingTheClipHandleTrimsItsStart() {
        val clips = selectClip(0)
        // At 100 px per second, a 200 px left-handle drag trims 2 s: trimIn 2 s and an 18 s
        // timeline.
        clips.setWidthPerSecond(100.0)
        clips.onLeftListener(200f)
        clips.onMoveOverListener()
        val clip = field<NvsVideoTrack>("mVideoTrack").getClipByIndex(0)
        assertEquals(listOf(2_000_000L, 18_000_000L), listOf(clip.trimIn, timeline.duration))
    }

    @Test
    fun stickerFromThePanelIsAddedAtThePlayhead() {
        activity.findViewById<View>(R.id.iv_add_sticker).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = activity.findViewById<RecyclerView>(R.id.stikerRecyclerview)
        val stickers = panel.adapter as BaseQuickAdapter<*, *>
        // The first sticker of the panel is added; the playhead never moved, so it appears at
        // position 0.
        stickers.onItemClickListener.onItemClick(stickers, panel, 0)
        assertEquals(1, timeline.getAnimatedStickersByTimelinePosition(0).size)
    }
    @Test
    fun draggingTheMusicBarHandleTrimsTheSong() {
        val song = ViMusicBean().apply { name = "m.mp3"; path = EditHost.file(name, folder = "Music", lengthMs = 10_000).path; duration = 10_000 }
        activity.onActivityResult(ViMediaClipActivity.REQUEST_MUSIC, 22, Intent().putExtra("mediaMusic", song))
        val bars = activity.findViewById<RecyclerView>(R.id.recyclerview)
        val items = bars.adapter as ViMediaClipAdapter
        val index = items.data.indexOfFirst { it is ViMediaMusicBean }
        items.onItemClickListener.onItemClick(items, bars, index)
        // 100 px per second, so 100 px on the left handle trims 1 s from the start.
        items.setWidthPerSecond(100.0)
        items.onLeftListener(100f)
        val clip = field<NvsAudioTrack>("mAudioTrack").getClipByIndex(0)
        assertEquals(1_000_000L, clip.trimIn)
        // shortened, chosen again, then drawn out: the song's own end is the limit
        items.onRightListener(-300f)
        items.setSelectPos(-1)
        items.setSelectPos(index)
        // trimOut goes 10 s, then 7 s after -300 px, then would reach 12 s after +500 px, but it
        // stops at the song's 10 s end.
        items.onRightListener(500f)
        assertEquals(10_000_000L, clip.trimOut)
    }

    @Test
    fun pinchZoomOfTheRulerHoldsWhenItRedraws() {
        val ruler = activity.findViewById<View>(R.id.scaleview)
        // Read before the pinch so the zoom can be compared against it.
        val before = field<Double>("widthPerSecond")
        activity.onScaleChange(1.1f, 0.1f)
        // The redraw must not reset the zoom; the second draw must leave it exactly unchanged
        // (delta 0).
        ruler.draw(Canvas())
        val zoomed = field<Double>("widthPerSecond")
        assertTrue(zoomed > before)
        ruler.draw(Canvas())
        assertEquals(zoomed, field<Double>("widthPerSecond"), 0.0)
    }
}
