/*
 * Hands out album fragments and passes selection, refresh and container calls to the most recently
 * created one until destroy drops it.
 */
package com.telnevia.edit

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telnevia.edit.ui.fragment.album.ViAlbumFragment
import com.telnevia.router.media.IAlbumFragmentService

class AlbumFragmentService : IAlbumFragmentService {
    private var fragment: ViAlbumFragment? = null
    override fun getAlbumFragment(): Fragment {
        // Each call builds a new fragment and replaces the held one, so earlier fragments stop
        // receiving these calls.
        val f = ViAlbumFragment()
        fragment = f
        return f
    }

    override fun destroy() {
        fragment = null
    }

    override val isEditing: Boolean
        get() = fragment?.isSelecting ?: false

    override fun setWindowTopContainer(view: ViewGroup) {
        fragment?.setOperationViewContainer(view)
    }

    override fun refreshAlbum() {
        fragment?.refreshAlbum()
    }

    override fun cancelSelect() {
        fragment?.isSelecting = false
    }
}
