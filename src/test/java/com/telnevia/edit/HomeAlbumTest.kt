/*
 * Opens the home activity, switches its bottom tab to the album page and checks that the embedded
 * album grid scans two photos. Date headers must span the grid's full row. The home's own
 * operation bar must appear only while selecting, and back must hide it again and clear the
 * selection. The cloud server stub is started and the media store registered before the activity
 * is built. Each step that depends on fragments, scanning or layout waits with EditHost.waitFor.
 */
package com.telnevia.edit

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.edit.adapter.ViMediaAlbumAdapter
import com.telnevia.edit.ui.fragment.album.ViAllFragment
import com.telnevia.gimbalCamera.ui.activity.HomeActivity
import com.telnevia.gimbalCamera.widget.BottomTab
import host.server.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeAlbumTest {
    @Test
    fun homeAlbumTabShowsTheGridAndItsOperationBar() {
        CloudServer.start()
        EditHost.mediaStore()
        EditHost.file("a.jpg", day = 10)
        EditHost.file("b.jpg", day = 11)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tab 2 is checked, and the fragment at index 2 of the home's manager is then taken as the
        // album page.
        home.findViewById<BottomTab>(com.telnevia.gimbalCamera.R.id.bottomTab).check(2)
        val album = home.supportFragmentManager.fragments[2]
        // The album page's child pages appear only after it is shown, so the test waits for them.
        EditHost.waitFor("pages") { album.childFragmentManager.fragments.any { it is ViAllFragment } }
        val all = album.childFragmentManager.fragments.first { it is ViAllFragment }
        val grid = all.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = grid.adapter as ViMediaAlbumAdapter
        // Four rows: days 10 and 11 each get one header and one photo.
        EditHost.waitFor("scan") { adapter.data.size == 4 }
        // on the host's phone-size screen the grid lays out its media under the tabs
        EditHost.waitFor("grid") { grid.findViewHolderForAdapterPosition(1) != null }
        // a date header takes the grid's whole row, its media one column each
        assertEquals(grid.width - grid.paddingLeft - grid.paddingRight, grid.findViewHolderForAdapterPosition(0)!!.itemView.width)

        // the home's bar shows only while selecting; its select-all counts the files only
        val bar = home.findViewById<View>(com.telnevia.gimbalCamera.R.id.albumOperateContainer)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.ll_album_select).visibility)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.ll_album_select).visibility)
        // The first tap clears the long-press selection; the second selects both files, hence "2".
        bar.findViewById<View>(R.id.iv_album_select_all).performClick()
        bar.findViewById<View>(R.id.iv_album_select_all).performClick()
        assertEquals("2", album.requireView().findViewById<TextView>(R.id.tv_select_number).text.toString())
        home.onBackPressed()
        assertEquals(View.GONE, bar.findViewById<View>(R.id.ll_album_select).visibility)
        assertTrue(adapter.selection.isEmpty())
    }
}
