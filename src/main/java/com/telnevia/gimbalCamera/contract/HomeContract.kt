/*
 * The view here only shows prompts: permissions, a new version, downloading and update failure.
 * The presenter owns the tab fragments, the album's selection state and the permission and update
 * flow, and it also hears permission-request results. HomeActivity calls initialize with itself
 * before it reads gimbalFragment and albumFragment.
 */
package com.telnevia.gimbalCamera.contract

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.snail.commons.entity.PermissionsRequester

/**
 * Pairs the home screen with its presenter; the gimbal and album tabs come from other modules and
 * are null while those are absent.
 */
interface HomeContract {

    interface View : IView {
        fun showPermissonsExplainPrompt()

        fun showRequestPermissionDialog()

        fun showFindNewVersionPrompt(desc: String?, version: String?)

        fun showDownloadingPrompt()

        fun showUpdateFailPrompt()
    }

    interface Presenter : IPresenter<View>, PermissionsRequester.OnRequestResultListener {
        /**
         * When this is null, HomeActivity leaves that tab slot empty and skips it in every
         * transaction.
         */
        val gimbalFragment: Fragment?

        val albumFragment: Fragment?

        val isAlbumSelecting: Boolean

        fun initialize(activity: FragmentActivity)

        fun handleNewVersion(forcePrompt: Boolean)

        fun updateVersion()

        /**
         * It receives only the request code, because HomeActivity drops the result code and the
         * data.
         */
        fun onActivityResult(requestCode: Int)

        fun checkAndRequestPermissions()

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)

        fun refreshAlbum()

        fun cancelAlbumSelect()

        fun setAlbumOperateViewContainer(view: ViewGroup)
    }
}
