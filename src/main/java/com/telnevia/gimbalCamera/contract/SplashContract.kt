/*
 * The view only draws prompts, navigates and sets the splash image. The presenter runs the ad
 * fetch, the permission checks and the forwarded permission and activity results. The model logs
 * in, fetches the user figure and loads the ad, and every one of these answers by callback.
 */
package com.telnevia.gimbalCamera.contract

import android.graphics.Bitmap
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.gimbalCamera.model.entity.SplashAd
import com.snail.commons.entity.PermissionsRequester

/**
 * Pairs the splash screen with its presenter; the view must be an Activity to be asked for
 * permissions.
 */
interface SplashContract {

    interface View : IView {
        fun showPermissonsExplainPrompt()

        fun showRequestPermissionDialog()

        fun navigateToHomePage()

        fun navigateToLoginPage()

        /**
         * link may be empty, and SplashActivity then attaches no tap handler.
         */
        fun setBackgroundImage(bitmap: Bitmap?, link: String)
    }

    interface Presenter : IPresenter<View>, PermissionsRequester.OnRequestResultListener {
        fun getSplashAd()

        fun checkAndRequestPermissions()

        fun onActivityResult(requestCode: Int)

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    }

    interface Model : IModel {
        /**
         * Here the callbacks are nullable, unlike in LoginContract, so a caller may fire and
         * ignore the result.
         */
        fun login(mail: String, callback: OperateCallback?)

        fun getUserFigure(mail: String, callback: LoadCallback<String>?)

        /**
         * portrait and zh select the ad variant, and the callback may receive null.
         */
        fun getSplashAd(portrait: Boolean, zh: Boolean, callback: (SplashAd?) -> Unit)
    }
}
