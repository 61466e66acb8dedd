/*
 * Routed media-editing module that supplies a new album fragment service on each request and
 * reports the class names of the album and album-switching activities, so other modules can start
 * them by name.
 */
package com.telnevia.edit

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.telnevia.edit.ui.activity.ViMainActivity
import com.telnevia.edit.ui.activity.ViSwitchAlbumActivity
import com.telnevia.router.media.IAlbumFragmentService
import com.telnevia.router.media.IMediaEditModule

@Route(path = "/mediaedit/module")
class MediaEditModule : IMediaEditModule {
    override fun getAlbumFragmentService(): IAlbumFragmentService = AlbumFragmentService()

    override fun init(context: Context?) {

    }

    override fun getAlbumActivityClassName(): String {
        return ViMainActivity::class.java.name
    }

    override fun getSwithAlbumActivityClassName(): String {
        return ViSwitchAlbumActivity::class.java.name
    }
}
