/*
 * Backs the profile screen: it loads the newest activity item from the cloud and the logged-in
 * user's avatar, and it answers update checks from the application's version state. Changing the
 * avatar is a three-step sequence that relies on shared fields. getImageByTaskPhotoIntent sets
 * avatarTempFile, and handleImageSelectResult reads it (or the picked image's URI) and sets
 * cropOutFile. handleCropResult then uploads that file, fetches the new figure URL, saves it on
 * the User and reloads the avatar. Results reach the view only through the nullable view
 * reference.
 */
package com.telnevia.gimbalCamera.presenter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.Utils
import com.telnevia.data.DataSourceFactory
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.ActivityItem
import com.telnevia.data.remote.source.UserDataSource
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.contract.MineContract
import com.telnevia.gimbalCamera.model.User
import com.snail.commons.interfaces.Callback
import com.snail.commons.utils.ImageUtils
import com.snail.commons.utils.getFileRealPath
import com.snail.commons.utils.isRunInDebug
import com.snail.commons.utils.toUri
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import okhttp3.Response
import java.io.File
import java.util.HashMap
import java.util.UUID

class MinePresenter(view: MineContract.View) : BasePresenter<MineContract.View, IModel>(view, null), MineContract.Presenter {
    val userDataSource: UserDataSource
    private val cloudRequester = CloudRequester()
    private val application: MyApplication
    private var newestActivity: ActivityItem.Cell? = null
    private var avatarTempFile: File? = null
    override fun loadData() {
        getActivities()
        loadAvatar(false)
    }

    /**
     * Without appNewVerInfo the version is reported as newest. With it, googlePlay builds open the
     * store only when hasNewVersionInGooglePlay is set, and other builds show the update prompt.
     */
    override fun checkNewVersion(context: Context) {
        if (application.appNewVerInfo != null) {
            if (application.isType("googlePlay")) {
                if (application.hasNewVersionInGooglePlay) {
                    Utils.navigateToGooglePlay(context)
                } else {
                    view?.versionNewest()
                }
            } else {
                view?.showNewVersionInfoPrompt()
            }
        } else {
            view?.versionNewest()
        }
    }

    /**
     * For googlePlay builds only the store flag counts, so with appNewVerInfo null and the flag
     * true this returns true while checkNewVersion reports the version as newest.
     */
    override fun hasNewVersion(): Boolean {
        return if (application.isType("googlePlay")) {
            application.hasNewVersionInGooglePlay
        } else application.appNewVerInfo != null
    }

    /**
     * Throws NullPointerException unless getActivities has already stored a non-empty result, so
     * callers should use it only after showNewestActivity.
     */
    override fun getNewestActivity(): ActivityItem.Cell {
        return newestActivity!!
    }

    override fun getVersionName(): String {
        // Debug runs get a build suffix appended to the fixed version label.
        return "V 1.0.2" + if (application.isRunInDebug()) " build 20200114" else ""
    }

    var cropOutFile: File? = null
    override fun handleImageSelectResult(byTaskPhoto: Boolean, data: Intent?) {
        var imagePath: String? = null
        if (byTaskPhoto) {
            // Camera path: getImageByTaskPhotoIntent must have run first, since the photo was
            // written to avatarTempFile.
            imagePath = avatarTempFile!!.absolutePath
        } else {
            if (data != null && data.data != null) {
                // 照片的原始资源地址
                imagePath = application.getFileRealPath(data.data!!)
            }
        }
        // A cancelled pick leaves imagePath null and nothing happens; otherwise the crop output
        // goes to the cache directory under the source file's name.
        if (imagePath != null) {
            val imageFile = File(imagePath)
            cropOutFile = File(MyApplication.getInstance()!!.directoryManager.cacheDir, imageFile.name)
            val intent = ImageUtils.getCropImageIntent(application, imageFile, 1, 1, 512, 512, cropOutFile!!, Bitmap.CompressFormat.PNG)
            view?.navigateToCrop(intent)
        }
    }

    override fun handleCropResult() {
        val user = User.getLoginedInUser()
        if (user != null) {
            // If the crop produced no file, the method returns silently without showing loading or
            // an error.
            if (cropOutFile != null && cropOutFile!!.exists()) {
                view?.showLoading()
                userDataSource.uploadUserFigure(user.uniqueId, cropOutFile!!, object : OperateCallback {
                    override fun onSuccess() {
                        // The cropped file is deleted on both outcomes of the upload, so a retry
                        // needs a new crop.
                        cropOutFile!!.delete()
                        userDataSource.getUserFigure(user.uniqueId, object : LoadCallback<String> {
                            override fun onLoaded(data: String) {
                                user.figureUrl = data
                                user.save()
                                // Reloads with refresh set, after the new figureUrl has been
                                // saved.
                                loadAvatar(true)
                                view?.hideLoading()
                            }

                            override fun onDataNotAvailable() {
                                view?.hideLoading()
                                view?.showAvatarUpdateFail()
                            }
                        })
                    }

                    override fun onError(t: Throwable?) {
                        cropOutFile!!.delete()
                        view?.hideLoading()
                        view?.showAvatarUpdateFail()
                    }
                })
            }
        } else {
            view?.showNotLoggedInPrompt()
        }
    }

    /**
     * Does nothing when no user is logged in. The bitmap is decoded to the first two values from
     * getAvatarViewSize and set only if the file exists, the view is still attached and decoding
     * returns a bitmap.
     */
    internal fun loadAvatar(refresh: Boolean) {
        val user = User.getLoginedInUser()
        user?.getFigureFile(refresh, object : Callback<File> {
            override fun onCallback(file: File?) {
                if (file != null && file.exists()) {
                    val view = view
                    if (view != null) {
                        val size = view.getAvatarViewSize()
                        val avatar = ImageUtils
                                .getBitmap(file.absolutePath, size[0], size[1])
                        avatar?.let { view.setAvatar(it) }
                    }
                }
            }
        })
    }

    override fun getImageByTaskPhotoIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Each call names a new random PNG in the cache directory and replaces avatarTempFile, so
        // only the latest capture intent's file is read back.
        avatarTempFile = File(MyApplication.getInstance()!!.directoryManager.cacheDir, UUID.randomUUID().toString() + ".png")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarTempFile!!.toUri(MyApplication.getInstance()))
        return intent
    }

    override fun getSelectImageFromAblumIntent(): Intent {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        return intent
    }

    override fun getAccount(): String {
        val user = User.getLoginedInUser()
        // Falls back to a fixed placeholder address when nobody is logged in.
        return user?.uniqueId ?: "default@vendor.example"
    }

    private fun getActivities() {
        val params: MutableMap<String, Any> = HashMap()
        params["action"] = 6001
        // l is 0 when Utils.isSimpleChinese() is true, otherwise 1.
        params["l"] = if (Utils.isSimpleChinese()) 0 else 1
        cloudRequester.post(params, JsonResponseConverter(ActivityItem::class.java), object : RequestCallback<ActivityItem> {
            override fun onSuccess(response: Response, convertedBody: ActivityItem?) {
                val activitys = convertedBody?.result
                if (activitys != null) {
                    if (!activitys.isEmpty()) {
                        // reversed()[0] is the last element of the result list; for [a, b, c] it
                        // stores c.
                        newestActivity = activitys.reversed()[0]
                        newestActivity?.let { view?.showNewestActivity(it) }
                    }
                }
            }

            // Errors are ignored, leaving newestActivity as it was.
            override fun onError(t: Throwable) {}
        })
    }

    /**
     * Assigns the two non-null properties declared without initializers.
     */
    init {
        userDataSource = DataSourceFactory.getDataSource(UserDataSource::class.java)
        application = MyApplication.getInstance()
    }
}
