/*
 * Checks whether a newer app version exists, in three chained asynchronous steps. First it
 * requests full-package version info and keeps the first entry if it is newer than 1.0.2 and
 * either active or internal functions are enabled. Next it requests patch info and attaches a
 * patch only if that patch was built against the installed APK. Last it reads the Google Play
 * details page on a worker thread to set hasNewVersionInGooglePlay. Results go into MyApplication,
 * and the `checking` flag guards the chain: check() refuses to start while it is set, and cancel()
 * clears it so late responses are dropped.
 */
package com.telnevia.gimbalCamera.model

import com.telnevia.basic.util.InternalFuncUtils
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.model.entity.AppNewVerInfo
import com.snail.commons.utils.EncryptUtils
import com.snail.commons.utils.VersionUtils
import com.snail.network.callback.RequestCallback
import io.reactivex.disposables.Disposable
import kotlin.concurrent.thread
import okhttp3.Response
import org.json.JSONObject
import org.jsoup.Jsoup

class AppVersionChecker {
    /**
     * Handle for the full-package request. cancel() disposes it together with the patch request.
     */
    private var fullPkgDisposable: Disposable? = null
    private var patchPkgDisposable: Disposable? = null
    private val cloudRequester = CloudRequester()
    /**
     * Stays true from check() until the chain ends or cancel() runs. Every network callback tests
     * it first, so a response that arrives after cancel() changes nothing.
     */
    var checking = false
        private set

    /**
     * Invoked with no arguments when a check finishes; listeners read the results from
     * MyApplication. It can run on a network callback thread or on the worker thread started by
     * checkVersionInGooglePlay.
     */
    var callback: (() -> Unit)? = null

    fun cancel() {
        fullPkgDisposable?.dispose()
        patchPkgDisposable?.dispose()
        checking = false
    }

    fun check() {
        synchronized(this) {
            if (checking) return
            // This runs inside the lock before `checking` is set, so requests left over from an
            // earlier run are disposed before new ones start.
            cancel()

            // Results are reset up front so that a listener never sees values from a previous
            // check.
            MyApplication.instance.hasNewVersionInGooglePlay = false
            MyApplication.instance.appNewVerInfo = null
            checking = true
        }

        // Handles the full-package response. Each branch that stops the chain clears `checking`
        // before invoking callback.
        val callbackFun = callbackFun@{ verInfo: FileVerInfo? ->
            if (checking) {
                if (!verInfo?.result.isNullOrEmpty()) {
                    verInfo!!.result!!.sort()   //如果服务器一次返回多个版本，则以第一个为准（一般只会有一个）
                    if (verInfo.result.isNullOrEmpty()) {
                        checking = false
                        callback?.invoke()
                        return@callbackFun
                    }

                    val newVerInfo = verInfo.result!![0]
                    // Only a version that compares greater than 1.0.2 continues the chain; an
                    // equal or older one ends the check with no result.
                    if (VersionUtils.compareVersion(newVerInfo.version, "1.0.2") > 0) {
                        // A null isActive counts as inactive unless internal functions are
                        // enabled.
                        if (newVerInfo.isActive == true || InternalFuncUtils.isInternalFuncEnabled()) {
                            MyApplication.instance.appNewVerInfo = AppNewVerInfo(newVerInfo)
                            // appNewVerInfo is stored before the patch lookup so that
                            // checkPatchVersion can attach a patch to this same object.
                            checkPatchVersion(MyApplication.instance.appNewVerInfo!!)
                        } else {
                            checking = false
                            callback?.invoke()
                        }
                    } else {
                        checking = false
                        callback?.invoke()
                    }
                } else {
                    checking = false
                    callback?.invoke()
                }
            }
        }

        fullPkgDisposable = cloudRequester.getFileVerInfo("FEIYUONANDROID", "APK", -1, InternalFuncUtils.isInternalFuncEnabled(), object : RequestCallback<FileVerInfo> {
            override fun onSuccess(response: Response, convertedBody: FileVerInfo?) {
                callbackFun(convertedBody)
            }

            // A failed full-package request ends the check quietly, with appNewVerInfo left null.
            override fun onError(t: Throwable) {
                if (checking) {
                    checking = false
                    callback?.invoke()
                }
            }

        }, CloudRequester.Server.PRODUCTION)
    }

    private fun checkPatchVersion(newVerInfo: AppNewVerInfo) {
        val callback = object: RequestCallback<FileVerInfo> {
            override fun onSuccess(response: Response, convertedBody: FileVerInfo?) {
                if (checking) {
                    // The loop body runs at most once: the break at the end is unconditional, so
                    // the while only works as an early-exit block.
                    while (!convertedBody?.result.isNullOrEmpty()) {
                        convertedBody!!.result!!.sort()
                        if (convertedBody!!.result!!.isEmpty()) break

                        val patchInfo = convertedBody!!.result!![0]
                        try {
                            // The patch only applies to the APK it was built against
                            val packageInfo = MyApplication.instance.packageManager.getPackageInfo(MyApplication.instance.packageName, 0)
                            // descEn must be JSON that contains old_apk_md5. If parsing fails, the
                            // key is missing, or the package lookup throws, the exception is
                            // swallowed and no patch is attached.
                            val oldApkMd5Code = JSONObject(patchInfo.descEn).get("old_apk_md5")
                            if (oldApkMd5Code == EncryptUtils.getFileMD5Code(packageInfo.applicationInfo.sourceDir)) {
                                newVerInfo.patch = patchInfo
                            }
                        } catch (e: Exception) {
                        }
                        break
                    }

                    // The chain moves on to the Google Play step whether or not a patch matched.
                    checkVersionInGooglePlay()
                }
            }

            override fun onError(t: Throwable) {
                if (checking) {
                    // A failed patch request still leads to the Google Play step, so the version
                    // found in step one is kept.
                    checkVersionInGooglePlay()
                }
            }
        }

        patchPkgDisposable = cloudRequester.getFileVerInfo("FEIYUONANDROID", "PATCH", 103, InternalFuncUtils.isInternalFuncEnabled(), callback, CloudRequester.Server.PRODUCTION)
    }

    private fun checkVersionInGooglePlay() {
        val getVerFromGooglePlay = {
            try {
                // The page URL can be overridden with the googlePlay.detailsUrl system property.
                val doc = Jsoup.connect(System.getProperty("googlePlay.detailsUrl", "https://play.google.com/store/apps/details?id=com.telnevia.gimbalCamera&hl=en"))
                        .timeout(5000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                // If no element owns the text "Current Version", indexing [0] throws; the
                // exception is caught and hasNewVersionInGooglePlay stays false.
                val element = doc.getElementsContainingOwnText("Current Version")[0]
                val siblingElements = element.siblingElements()
                val version = siblingElements?.text()
                if (version != null && VersionUtils.compareVersion(version, "1.0.2") > 0) {
                    MyApplication.instance.hasNewVersionInGooglePlay = true
                }
            } catch (e: Exception) {
            }
        }
        // The blocking page fetch runs off the caller's thread. Unlike the earlier steps, this
        // ending does not test `checking` before clearing it and invoking callback.
        thread {
            getVerFromGooglePlay.invoke()
            checking = false
            callback?.invoke()
        }
    }
}
