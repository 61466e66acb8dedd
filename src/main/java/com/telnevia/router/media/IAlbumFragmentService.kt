package com.telnevia.router.media

import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Album screen control; destroy() must be called before the fragment is destroyed, otherwise
 * memory leaks.
 */
interface IAlbumFragmentService {

    /**
     * 获取相册主界面的 Fragment
     * 注意：获取 IAlbumFragmentService 实例的用户，必须手动调用 [IAlbumFragmentService.destroy] 关闭相册界面，不然会出现内存泄漏
     */
    fun getAlbumFragment(): Fragment

    /**
     * 退出相册主界面，相册选择模式中回到浏览模式
     */
    fun cancelSelect()

    /**
     * 刷新文件列表
     */
    fun refreshAlbum()

    /**
     * 获取是否正处于编辑模式
     */
    val isEditing: Boolean

    /**
     * 退出相册后台相关任务，需要手动调用，而且在fragment销毁之前调用，否则会造成内存泄漏
     */
    fun destroy()

    /**
     * 设置底部操作栏的容器，默认将会使用 activity.window.topContainer，在相册其他使用 Fragment 时需要指定容器
     */
    fun setWindowTopContainer(view: ViewGroup)
}
