/*
 * ARouter provider that gives access to the album fragment service and the album activity class
 * names.
 */
package com.telnevia.router.media

import com.alibaba.android.arouter.facade.template.IProvider

interface IMediaEditModule : IProvider {

    fun getAlbumFragmentService(): IAlbumFragmentService

    /**
     * 获取独立相册界面
     */
    fun getAlbumActivityClassName(): String

    fun getSwithAlbumActivityClassName(): String

}
