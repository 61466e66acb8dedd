/*
 * Tests the two media pickers over the fake media store. grid waits until a fragment's adapter
 * holds a file, and tap clicks a file's row by name through the adapter's click listener. The
 * smart picker must refuse a selection containing a too-short video, showing an alert and setting
 * no result. Once the short video is deselected, it must return the long one. The import picker
 * must return photos before videos, with result code 100.
 */
package com.telnevia.edit

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telnevia.edit.adapter.ViMediaAlbumAdapter
import com.telnevia.edit.model.album.ViAlbumFile
import com.telnevia.edit.ui.activity.ViSelectLocalFileActivity
import com.telnevia.edit.ui.activity.ViSelectVideoActivity
import com.telnevia.edit.ui.fragment.album.ViMediaPhotoFragment
import com.telnevia.edit.ui.fragment.album.ViMediaVideoFragment
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    @Before
    fun setUp() = EditHost.mediaStore()

    private fun grid(fragment: Fragment): ViMediaAlbumAdapter {
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter as ViMediaAlbumAdapter
        // Waits for a non-header row, so an empty scan times out instead of passing.
        EditHost.waitFor("scan") { adapter.data.any { !it.isHeader } }
        return adapter
    }

    private fun tap(adapter: ViMediaAlbumAdapter, name: String) {
        // The position is an index into adapter.data, with headers included.
        val position = adapter.data.indexOfFirst { !it.isHeader && File(it.t.path).name == name }
        (adapter as BaseQuickAdapter<*, *>).onItemClickListener.onItemClick(adapter, null, position)
    }

    @Test
    fun smartPickerRefusesShortVideos() {
        // The 5 s video is the one expected to be refused; the 70 s video is accepted.
        EditHost.file("short.mp4", day = 12, lengthMs = 5_000)
        EditHost.file("long.mp4", day = 10, lengthMs = 70_000)
        val activity = Robolectric.buildActivity(ViSelectVideoActivity::class.java).setup().get()
        val adapter = grid(activity.supportFragmentManager.fragments.first { it is ViMediaVideoFragment })
        tap(adapter, "short.mp4")
        tap(adapter, "long.mp4")
        activity.findViewById<View>(R.id.tv_select).performClick()
        // An alert dialog and no result intent mean the selection was refused.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(shadowOf(activity).resultIntent)

        // Tapping short.mp4 again toggles it off, leaving only long.mp4 selected.
        tap(adapter, "short.mp4")
        activity.findViewById<View>(R.id.tv_select).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableArrayListExtra<ViAlbumFile>("datas")!!
        assertEquals(listOf("long.mp4"), picked.map { File(it.path).name })
    }

    @Test
    fun importPickerReturnsPhotosThenVideos() {
        EditHost.file("p.jpg", day = 10)
        EditHost.file("v.mp4", day = 12, lengthMs = 8_000)
        val activity = Robolectric.buildActivity(ViSelectLocalFileActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager.fragments
        // The video is tapped before the photo, yet the result must list p.jpg first.
        tap(grid(fragments.first { it is ViMediaVideoFragment }), "v.mp4")
        tap(grid(fragments.first { it is ViMediaPhotoFragment }), "p.jpg")
        activity.findViewById<View>(R.id.tv_select).performClick()
        // 100 is the result code MediaClipTest feeds to the clip editor.
        assertEquals(100, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableArrayListExtra<ViAlbumFile>("datas")!!
        assertEquals(listOf("p.jpg", "v.mp4"), picked.map { File(it.path).name })
    }
}
