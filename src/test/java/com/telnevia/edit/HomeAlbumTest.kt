package com.telnevia.edit

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.edit.adapter.ViMediaAlbumAdapter
import com.telnevia.edit.ui.activity.ViMainActivity
import com.telnevia.edit.ui.fragment.album.ViAllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeAlbumTest {
    @Test
    fun hostEmbedsTheAlbumWithItsOwnOperationBar() {
        EditHost.mediaStore()
        EditHost.file("a.jpg", day = 10)
        EditHost.file("b.jpg", day = 11)
        val module = MediaEditModule()
        assertEquals(ViMainActivity::class.java.name, module.getAlbumActivityClassName())
        val service = module.getAlbumFragmentService()

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val content = FrameLayout(host).apply { id = View.generateViewId() }
        val bar = FrameLayout(host)
        host.setContentView(LinearLayout(host).apply { orientation = LinearLayout.VERTICAL; addView(content); addView(bar) })
        val fragment = service.getAlbumFragment()
        service.setWindowTopContainer(bar)
        host.supportFragmentManager.beginTransaction().add(content.id, fragment).commitNow()
        val root = host.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)

        val all = fragment.childFragmentManager.fragments.first { it is ViAllFragment }
        val grid = all.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = grid.adapter as ViMediaAlbumAdapter
        EditHost.waitFor("scan") { adapter.data.size == 4 }
        // the host's bar shows while selecting; its select-all counts the files only
        assertFalse(service.isEditing)
        service.refreshAlbum()
        EditHost.waitFor("rescan") { adapter.data.size == 4 }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        assertTrue(service.isEditing)
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.ll_album_select).visibility)
        bar.findViewById<View>(R.id.iv_album_select_all).performClick()
        bar.findViewById<View>(R.id.iv_album_select_all).performClick()
        assertEquals("2", fragment.requireView().findViewById<TextView>(R.id.tv_select_number).text.toString())

        service.cancelSelect()
        assertFalse(service.isEditing)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.ll_album_select).visibility)
        assertTrue(adapter.selection.isEmpty())
        service.destroy()
    }
}
