/*
 * The view shows the avatar, the version state, the newest activity and the login prompts. The
 * presenter loads that data, checks for versions and serves the avatar flow: it builds the camera
 * and album intents and takes their result. It then takes the crop result and draws at the size
 * getAvatarViewSize reports.
 */
package com.telnevia.gimbalCamera.contract

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.data.remote.entity.ActivityItem

/**
 * Pairs the mine tab (account, avatar, newest activity, version) with its presenter.
 */
interface MineContract {

    interface View : IView {
        fun versionNewest()

        fun showNewVersionInfoPrompt()

        fun navigateToCrop(intent: Intent)

        fun showAvatarUpdateFail()

        fun showNotLoggedInPrompt()

        /**
         * Width and height in pixels that the avatar is decoded to.
         */
        fun getAvatarViewSize(): IntArray

        fun setAvatar(bitmap: Bitmap)

        fun showNewestActivity(activity: ActivityItem.Cell)
    }

    interface Presenter : IPresenter<View> {
        fun loadData()

        fun checkNewVersion(context: Context)

        fun hasNewVersion(): Boolean

        fun getNewestActivity(): ActivityItem.Cell

        fun getVersionName(): String

        /**
         * byTaskPhoto tells a camera result apart from an album pick, and data may be null.
         */
        fun handleImageSelectResult(byTaskPhoto: Boolean, data: Intent?)

        fun handleCropResult()

        fun getImageByTaskPhotoIntent(): Intent

        fun getSelectImageFromAblumIntent(): Intent

        fun getAccount(): String
    }
}
