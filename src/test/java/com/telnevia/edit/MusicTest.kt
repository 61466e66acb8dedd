/*
 * Opens the music picker over four files in Music. The list must group tracks under first-letter
 * headers from A to Z, using pinyin for Chinese names, and must leave out update_OTA. A track
 * whose player throws must not show as playing. Choosing a track and pressing add must return it
 * with RESULTCODE_MUSIC.
 */
package com.telnevia.edit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telnevia.edit.adapter.ViMusicAdapter
import com.telnevia.edit.model.ViMusicBean
import com.telnevia.edit.ui.activity.ViMusicActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    @Test
    fun listsMusicByLetterAndReturnsTheChoice() {
        EditHost.mediaStore()
        EditHost.file("beta.mp3", folder = "Music")
        val alpha = EditHost.file("alpha.mp3", folder = "Music")
        val song = EditHost.file("中国.mp3", folder = "Music")
        EditHost.file("update_OTA", folder = "Music")
        // The shadow player gives the Chinese-named track a 3 s duration and makes alpha throw, so
        // one track plays and one fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        ShadowMediaPlayer.addException(DataSource.toDataSource(alpha.path), IOException("unreadable"))
        val activity = Robolectric.buildActivity(ViMusicActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.musicRecyclerview).adapter as ViMusicAdapter
        // a header per first letter (pinyin for Chinese names), A to Z
        assertEquals(listOf("#A", "alpha.mp3", "#B", "beta.mp3", "#Z", "中国.mp3"),
                adapter.data.map { if (it.isHeader) "#" + it.header else it.t.name })
        // The expected 5 is the track under the #Z header, one past the header at 4.
        assertEquals(5, adapter.getPositionForSection('Z'.code))

        // a track that cannot be played is not shown as playing
        (adapter as BaseQuickAdapter<*, *>).onItemClickListener.onItemClick(adapter, null, 1)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_clip_music_play).visibility)

        (adapter as BaseQuickAdapter<*, *>).onItemClickListener.onItemClick(adapter, null, 5)
        activity.findViewById<View>(R.id.iv_clip_music_add).performClick()
        assertEquals(ViMusicActivity.RESULTCODE_MUSIC, shadowOf(activity).resultCode)
        // The choice comes back as a Serializable ViMusicBean under "mediaMusic".
        assertEquals(song.path, (shadowOf(activity).resultIntent.getSerializableExtra("mediaMusic") as ViMusicBean).path)
    }
}
