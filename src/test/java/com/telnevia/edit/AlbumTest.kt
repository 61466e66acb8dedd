/*
 * Opens the editing main activity over three files on two days and works its album grid. It covers
 * grouping by day with headers, long-press selection that shows the activity's selection bar, the
 * select-all toggle, and confirm-then-delete. The rows helper flattens the adapter data into
 * "#date" headers and file names, so the whole order is checked with one comparison. The grid is
 * measured and laid out before the long press, because view holders exist only after layout.
 */
package com.telnevia.edit

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.edit.adapter.ViMediaAlbumAdapter
import com.telnevia.edit.ui.activity.ViMainActivity
import com.telnevia.edit.ui.fragment.album.ViAlbumFragment
import com.telnevia.edit.ui.fragment.album.ViAllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    @Before
    fun setUp() = EditHost.mediaStore()

    private fun rows(adapter: ViMediaAlbumAdapter) = adapter.data.map { if (it.isHeader) "#" + it.header else File(it.t.path).name }

    @Test
    fun albumGroupsByDaySelectsAndDeletes() {
        // Arguments are day then hour, so a (11:00) and b (12:00) share day 10, and c is on day
        // 12.
        val a = EditHost.file("a.jpg", 10, 11)
        val b = EditHost.file("b.jpg", 10, 12)
        val c = EditHost.file("c.mp4", 12, 12)
        val activity = Robolectric.buildActivity(ViMainActivity::class.java).setup().get()
        val album = activity.supportFragmentManager.fragments.first { it is ViAlbumFragment } as ViAlbumFragment
        val all = album.childFragmentManager.fragments.first { it is ViAllFragment }
        val grid = all.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = grid.adapter as ViMediaAlbumAdapter
        // Five rows: two day headers plus three files.
        EditHost.waitFor("scan") { adapter.data.size == 5 }
        // newest first, a header before each day
        assertEquals(listOf("#2020-01-12", "c.mp4", "#2020-01-10", "b.jpg", "a.jpg"), rows(adapter))

        // long press starts selecting: the activity's bar shows
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // Adapter position 1 is c.mp4, the first file after the day-12 header, so the selection is
        // expected to be {1}.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(album.isSelecting)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_album_select).visibility)
        assertEquals(setOf(1), adapter.selection)

        // select all clears a selection, then selects every file (headers not counted)
        val selectAll = activity.findViewById<View>(R.id.iv_album_select_all)
        // With a selection already active, the first tap clears it; the second tap selects every
        // file.
        selectAll.performClick()
        assertTrue(adapter.selection.isEmpty())
        selectAll.performClick()
        // The count is 3 because headers are not counted.
        assertEquals("3", album.requireView().findViewById<TextView>(R.id.tv_select_number).text.toString())
        // deselecting every file by hand and selecting all again counts every file again
        for (i in listOf(1, 3, 4)) adapter.onItemClickListener.onItemClick(adapter, grid, i)
        assertEquals("0", album.requireView().findViewById<TextView>(R.id.tv_select_number).text.toString())
        selectAll.performClick()
        assertEquals("3", album.requireView().findViewById<TextView>(R.id.tv_select_number).text.toString())

        // delete asks first, then removes the files and rescans
        activity.findViewById<View>(R.id.iv_album_delete).performClick()
        val sheet: Dialog = ShadowDialog.getLatestDialog()
        EditHost.findText(sheet.window!!.decorView, activity.getString(R.string.vi_delect))!!.performClick()
        // The wait ends once the rescan leaves the adapter empty. After that the files must be
        // gone from disk and selection mode must have ended.
        EditHost.waitFor("delete") { adapter.data.isEmpty() }
        assertFalse(a.exists() || b.exists() || c.exists())
        assertFalse(album.isSelecting)
    }
}
