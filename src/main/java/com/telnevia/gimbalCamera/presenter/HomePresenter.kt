/*
 * Drives the home screen: it exposes gimbal and album fragments from ARouter-provided modules,
 * requests runtime permissions and runs the in-app update flow. On creation it checks for a new
 * version, then either requests permissions or, on a first run, asks the view to explain them
 * first. The update path runs from handleNewVersion, which decides whether to prompt and picks the
 * cache file paths, to updateVersion, which installs a cached APK whose MD5 matches, rebuilds one
 * from a cached patch, or starts a download. On a successful download, the download listener goes
 * back into checkLocalAndInstall. The downloading flag, apkFile and patchFile are shared across
 * these steps, and updateVersion expects handleNewVersion to have set apkFile, since it is
 * dereferenced with !!.
 */
package com.telnevia.gimbalCamera.presenter

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.getMMKV
import com.telnevia.basic.util.Utils
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.contract.HomeContract
import com.telnevia.jni.bsdiff.DiffPatchUtil
import com.telnevia.router.gimbal.IGimbalModule
import com.telnevia.router.media.IAlbumFragmentService
import com.telnevia.router.media.IMediaEditModule
import com.snail.commons.entity.ApkInstallHelper
import com.snail.commons.entity.FileDownloadHelper
import com.snail.commons.entity.PermissionsRequester
import com.snail.commons.utils.EncryptUtils
import java.io.File
import java.util.Locale
import kotlin.jvm.JvmField

class HomePresenter(view: HomeContract.View) :
    BasePresenter<HomeContract.View, IModel>(view, null), HomeContract.Presenter {
    /**
     * Filled by the ARouter injection in init; every use goes through ?. so a missing module only
     * disables the gimbal features.
     */
    @Autowired
    @JvmField
    var gimbleModule: IGimbalModule? = null
    @Autowired
    @JvmField
    var mediaEditModule: IMediaEditModule? = null
    private val application: MyApplication = MyApplication.getInstance()
    /**
     * Read once at construction; every album method checks it, doing nothing or returning null or
     * false when it is absent.
     */
    private var albumFragmentService: IAlbumFragmentService? = null

    private var apkInstallHelper: ApkInstallHelper? = null
    private var apkFile: File? = null
    private var patchFile: File? = null
    private var permissionsRequester: PermissionsRequester? = null
    /**
     * True while the download manager reports pending or running, which makes handleNewVersion
     * return early; it is cleared on success, on failure and in onDestroy.
     */
    private var downloading = false

    init {
        // Must run before the next line, which would otherwise read a still-null mediaEditModule.
        ARouter.getInstance().inject(this)
        albumFragmentService = mediaEditModule?.getAlbumFragmentService()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        this.downloading = false
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Not forced, so it prompts only if the stored prompt marker is not 103.
        handleNewVersion(false)
        // A requester needs an Activity; without one, checkAndRequestPermissions and the result
        // forwarding become no-ops.
        if (view is Activity) {
            permissionsRequester = PermissionsRequester(view as Activity)
            permissionsRequester?.setOnRequestResultListener(this)
            // isFirstRun is cleared in onRequestResult only once every permission is granted.
            if (!MyApplication.getInstance().isFirstRun) {
                permissionsRequester?.checkAndRequest(needPermissions)
            } else {
                view?.showPermissonsExplainPrompt()
            }
        }
    }

    override fun initialize(activity: FragmentActivity) {
        gimbleModule?.enableGimbalEventListener(activity)
    }

    override fun handleNewVersion(forcePrompt: Boolean) {
        if (downloading) {
            return
        }
        val appNewVerInfo = application.appNewVerInfo
        if (appNewVerInfo != null) {
            val fullPkg = appNewVerInfo.fullPkg
            val versionCode = getMMKV().decodeInt("app_last_update_prompt_version")
            // Example: a stored value of 0 with forcePrompt false goes on to prompt, while a
            // stored 103 skips. promptNewVersion writes 103, so an unforced prompt appears only
            // once.
            if (forcePrompt || versionCode != 103) {
                apkFile = File(
                    application.directoryManager.cacheDir,
                    "UpdateApp.apk"
                )
                // patchFile stays null when no patch is offered, and checkLocalAndInstall takes
                // that to mean only a full download can help.
                if (application.appNewVerInfo!!.patch != null) {
                    patchFile = File(
                        application.directoryManager.cacheDir,
                        "UpdateApp.patch"
                    )
                }
                // On the googlePlay build type the store must also report a newer version; on
                // other types the server info alone decides.
                if (application.isType("googlePlay")) {
                    if (application.hasNewVersionInGooglePlay) {
                        promptNewVersion(fullPkg)
                    }
                } else {
                    promptNewVersion(fullPkg)
                }
            }
        }
    }

    private fun promptNewVersion(info: FileVerInfo.Cell) {
        // Language codes are compared, so any Chinese locale (zh-CN or zh-TW) gets descCh, and
        // every other locale gets descEn.
        val language = Locale.CHINESE.language
        val desc =
            if (language == Locale.getDefault().language) info.descCh else info.descEn
        getMMKV().encode("app_last_update_prompt_version", 103)
        view?.showFindNewVersionPrompt(desc, info.version)
    }

    override fun updateVersion() {
        if (application.isType("googlePlay")) {
            Utils.navigateToGooglePlay(application)
        } else {
            // Cached files are tried first, and only a false result, meaning nothing reusable,
            // starts a download.
            checkLocalAndInstall { result ->
                if (!result) {
                    val downloadHelper: FileDownloadHelper
                    // When a patch is offered, only the patch is fetched into patchFile and the
                    // full APK is rebuilt after the download; otherwise the full package goes
                    // straight to apkFile.
                    if (application.appNewVerInfo!!.patch != null) {
                        downloadHelper = FileDownloadHelper(
                            application,
                            "application/octet-stream",
                            application.appNewVerInfo!!.patch!!.localPath,
                            application.getString(R.string.app_name),
                            patchFile!!.absolutePath,
                            DownloadListener()
                        )
                    } else {
                        downloadHelper = FileDownloadHelper(
                            application,
                            "application/vnd.android.package-archive",
                            application.appNewVerInfo!!.fullPkg.localPath,
                            application.getString(R.string.app_name),
                            apkFile!!.absolutePath,
                            DownloadListener()
                        )
                    }
                    downloadHelper.start()
                    view?.showDownloadingPrompt()
                }
            }
        }
    }

    /**
     * Reports through callback whether an install was started. It reports true when a cached APK's
     * MD5 equals fullPkg.checkSum, or when a cached patch's MD5 equals patch.checkSum and merging
     * it succeeds. Every other case reports false.
     */
    private fun checkLocalAndInstall(callback: (result: Boolean) -> Unit) {
        val appNewVerInfo = application.appNewVerInfo!!
        val fullPkg = appNewVerInfo.fullPkg
        // Existence is checked first so no MD5 is computed for a missing file.
        if (apkFile!!.exists() && fullPkg.checkSum == EncryptUtils.getFileMD5Code(apkFile!!)) {
            installApk()
            callback(true)
        } else {
            if (patchFile == null) {
                callback(false)
            } else {
                val patch = application.appNewVerInfo!!.patch!!
                if (patchFile!!.exists()
                    && patch.checkSum == EncryptUtils.getFileMD5Code(patchFile!!)
                ) {
                    val patchUtil = DiffPatchUtil()
                    if (apkFile != null) {
                        // The mismatched APK is removed so the merge writes a fresh file at the
                        // same path.
                        apkFile!!.delete()
                        try {
                            // sourceDir is the installed APK the patch is applied to. The checksum
                            // paired with the patch is fullPkg.checkSum, the expected MD5 of the
                            // merged result, not of the patch file.
                            val info = application.packageManager.getPackageInfo(
                                application.packageName,
                                0
                            )
                            // Rebuild the full APK from the installed one plus the downloaded patch
                            patchUtil.merge(
                                application,
                                info.applicationInfo.sourceDir,
                                apkFile!!.absolutePath,
                                arrayListOf(
                                    DiffPatchUtil.Patch(
                                        fullPkg.checkSum,
                                        patchFile!!.absolutePath
                                    )
                                )
                            ) { result ->
                                if (result) {
                                    // On success the callback runs before the install, the reverse
                                    // of the cached-APK branch.
                                    callback(true)
                                    installApk()
                                } else {
                                    callback(false)
                                    view?.showUpdateFailPrompt()
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception from the package lookup or the merge call counts as
                            // failure and shows the update-fail prompt.
                            callback(false)
                            view?.showUpdateFailPrompt()
                        }
                    } else {
                        callback(false)
                    }
                } else {
                    callback(false)
                }
            }
        }
    }

    /**
     * Does nothing unless the view is an Activity. The helper is created once and reused, so
     * onActivityResult reaches the same instance that started the install.
     */
    private fun installApk() {
        if (view is Activity) {
            if (apkInstallHelper == null) {
                apkInstallHelper = ApkInstallHelper(view as Activity)
            }
            apkInstallHelper!!.install(apkFile!!)
        }
    }

    override fun onActivityResult(requestCode: Int) {
        // Each helper is null until first needed, so the result is forwarded only to those already
        // created.
        if (apkInstallHelper != null) {
            apkInstallHelper!!.onActivityResult(requestCode)
        }
        if (permissionsRequester != null) {
            permissionsRequester!!.onActivityResult(requestCode)
        }
    }

    /**
     * Built anew on each read; onCreate and checkAndRequestPermissions request the same four
     * permissions.
     */
    private val needPermissions: List<String>
        get() {
            val listPermissions: MutableList<String> = ArrayList()
            listPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            listPermissions.add(Manifest.permission.RECORD_AUDIO)
            listPermissions.add(Manifest.permission.CAMERA)
            return listPermissions
        }

    /**
     * An empty refusal list means everything was granted: the first-run flag is cleared and
     * locale_info is stored as "en-". Any refusal shows a dialog and leaves isFirstRun unchanged.
     */
    override fun onRequestResult(refusedPermissions: List<String>) {
        if (refusedPermissions.isNotEmpty()) {
            view?.showRequestPermissionDialog()
        } else {
            MyApplication.getInstance().isFirstRun = false
            getMMKV().encode("locale_info", "en-")
        }
    }

    override fun checkAndRequestPermissions() {
        if (permissionsRequester != null) {
            permissionsRequester!!.checkAndRequest(needPermissions)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissionsRequester != null) {
            permissionsRequester!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override val gimbalFragment: Fragment?
        get() = gimbleModule?.getGimbalFragment()

    override val albumFragment: Fragment?
        get() = if (albumFragmentService != null) albumFragmentService!!.getAlbumFragment() else null

    override val isAlbumSelecting: Boolean
        get() = albumFragmentService != null && albumFragmentService!!.isEditing

    override fun refreshAlbum() {
        if (albumFragmentService != null) {
            albumFragmentService!!.refreshAlbum()
        }
    }

    override fun cancelAlbumSelect() {
        if (albumFragmentService != null) {
            albumFragmentService!!.cancelSelect()
        }
    }

    override fun setAlbumOperateViewContainer(view: ViewGroup) {
        if (albumFragmentService != null) {
            albumFragmentService!!.setWindowTopContainer(view)
        }
    }

    /**
     * Inner class so it can update the presenter's downloading flag and reach its view.
     */
    private inner class DownloadListener : FileDownloadHelper.DownloadListener {
        override fun onStateChange(status: Int) {
            when (status) {
                DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> downloading = true
                // Success re-enters checkLocalAndInstall, so the downloaded file is MD5-checked
                // (and merged if it is a patch) before installing. A mismatch shows the
                // update-fail prompt.
                DownloadManager.STATUS_SUCCESSFUL -> {
                    this@HomePresenter.downloading = false
                    checkLocalAndInstall { result ->
                        if (!result) {
                            view?.showUpdateFailPrompt()
                        }
                    }
                }
                DownloadManager.STATUS_FAILED -> {
                    this@HomePresenter.downloading = false
                    view?.showUpdateFailPrompt()
                }
            }
        }

        /**
         * Progress is ignored; the view only gets the one downloading prompt shown when the
         * download starts.
         */
        override fun onProgress(downloaded: Int, total: Int) {}
    }
}
