/*
 * Drives the splash screen through permissions, then a splash ad, a version check, login and
 * navigation. onCreate builds a permission requester only when the view is an Activity, and it
 * reports back to onRequestResult. On first run the view first explains the permissions and later
 * calls checkAndRequestPermissions. Once every permission is granted, the first-run flag is
 * cleared, a locale value is stored, the ad is requested and the version check starts. The check's
 * callback waits out the rest of three seconds, then goes to home with a user or to login without
 * one. The view's activity and permission results must be forwarded so the requester sees them.
 */
package com.telnevia.gimbalCamera.presenter

import android.Manifest
import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.util.Utils
import com.telnevia.basic.util.getMMKV
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.contract.SplashContract
import com.telnevia.gimbalCamera.model.AppVersionChecker
import com.telnevia.gimbalCamera.model.SplashModel
import com.telnevia.gimbalCamera.model.User
import com.snail.commons.entity.PermissionsRequester
import com.snail.commons.utils.ImageUtils
import com.snail.commons.utils.UiUtils
import com.snail.commons.utils.isRunInDebug
import io.reactivex.disposables.Disposable

class SplashPresenter(view: SplashContract.View, model: SplashModel) :
    BasePresenter<SplashContract.View, SplashContract.Model>(view, model),
    SplashContract.Presenter {

    private var permissionsRequester: PermissionsRequester? = null
    private var splashAdGetter: Disposable? = null
    /**
     * This handler runs on the main looper so the delayed navigation runs on the UI thread.
     * onDestroy clears every callback posted to it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set just before the version check starts, so the splash delay is measured from that moment.
     */
    private var checkStartTime = 0L
    private var appVersionChecker = AppVersionChecker()
    private val application = MyApplication.instance

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // If the view is not an Activity, permissionsRequester stays null, every permission call
        // is a no-op, and the flow never reaches onRequestResult.
        if (view is Activity) {
            permissionsRequester = PermissionsRequester(view as Activity)
            permissionsRequester?.setOnRequestResultListener(this)

            if (application.isFirstRun) {
                view?.showPermissonsExplainPrompt()
            } else {
                permissionsRequester?.checkAndRequest(getNeedPermissions())
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Removes the pending navigation so it cannot fire after the screen is gone; the checker
        // and ad request are cancelled next, before the base class cleanup.
        handler.removeCallbacksAndMessages(null)

        appVersionChecker.cancel()
        splashAdGetter?.dispose()

        super.onDestroy(owner)
    }

    private fun getNeedPermissions(): List<String> {
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.RECORD_AUDIO)
        permissions.add(Manifest.permission.CAMERA)
        return permissions
    }

    override fun onRequestResult(refusedPermissions: List<String>) {
        // Any refused permission shows a dialog and stops here. The rest of the flow runs only
        // when the list is empty.
        if (refusedPermissions.isNotEmpty()) {
            view?.showRequestPermissionDialog()
        } else {
            MyApplication.instance.isFirstRun = false

            getMMKV().encode(
                "locale_info",
                "en-"
            )

            getSplashAd()

            checkStartTime = System.currentTimeMillis()
            // The delay is 3000 minus the time the check took. A check that ends after 1200 ms
            // gives an 1800 ms delay. A check longer than three seconds gives a negative delay,
            // and the post then runs at once.
            appVersionChecker.callback = {
                // keep the splash visible for at least 3 seconds since the check started
                handler.postDelayed({
                    var user = User.getLoginedInUser()
                    // In debug builds a missing login is replaced by a placeholder user, so the
                    // home path is taken. This user is not saved.
                    if (user == null && isRunInDebug(application)) {
                        user = User()
                        user.uniqueId = "debug@app.example"
                    }

                    user?.let { loggedUser ->
                        model!!.login(loggedUser.uniqueId, object : OperateCallback {
                            override fun onSuccess() {
                                model!!.getUserFigure(
                                    loggedUser.uniqueId,
                                    object : LoadCallback<String> {
                                        override fun onLoaded(data: String) {
                                            // The figure URL is stored on the user only after both
                                            // the login and the figure load succeed.
                                            loggedUser.figureUrl = data
                                            loggedUser.save()
                                        }

                                        override fun onDataNotAvailable() {
                                        }
                                    })
                            }

                            override fun onError(t: Throwable?) {

                            }
                        })

                        // The login page is reached only when there is no user. If the view is
                        // gone, neither navigation happens.
                        view?.navigateToHomePage()
                    } ?: view?.navigateToLoginPage()


                }, 3000 - System.currentTimeMillis() + checkStartTime)
            }
            appVersionChecker.check()
        }
    }

    override fun getSplashAd() {
        // The first argument is true for any orientation except landscape. The second reports
        // whether Simplified Chinese is in use.
        model!!.getSplashAd(
            application.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE,
            Utils.isSimpleChinese()
        ) { splashAd ->
            splashAd?.let { ad ->
                val image = ImageUtils.getBitmap(
                    ad.imgPath,
                    UiUtils.getDisplayScreenWidth(),
                    UiUtils.getDisplayScreenHeight()
                )
                // A null ad leaves the background unchanged. The bitmap is requested at the
                // display's width and height.
                view?.setBackgroundImage(image, ad.link)
            }
        }
    }

    override fun checkAndRequestPermissions() {
        // The view calls this after the first-run explanation, starting the same request that
        // onCreate makes on later runs.
        permissionsRequester?.checkAndRequest(getNeedPermissions())
    }

    override fun onActivityResult(requestCode: Int) {
        permissionsRequester?.onActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionsRequester?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
