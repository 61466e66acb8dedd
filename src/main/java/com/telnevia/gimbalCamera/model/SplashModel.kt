/*
 * Supplies the splash-screen ad, and also forwards login and getUserFigure to UserDataSource.
 * getSplashAd picks a cache file by orientation and language. checkSplashAd then asks the cloud
 * server for that ad and compares the returned checksum with the MD5 of the cached file. It either
 * reuses the cache or downloads the image and checks it again, and finally reports a SplashAd or
 * null. Every request and download is added to one CompositeDisposable, so destory() cancels any
 * pending work and its callbacks may never fire.
 */
package com.telnevia.gimbalCamera.model

import com.telnevia.data.DataSourceFactory
import com.telnevia.data.callback.LoadCallback
import com.telnevia.data.callback.OperateCallback
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.data.remote.source.UserDataSource
import com.telnevia.gimbalCamera.MyApplication
import com.telnevia.gimbalCamera.contract.SplashContract
import com.telnevia.gimbalCamera.model.entity.SplashAd
import com.snail.commons.utils.EncryptUtils
import com.snail.network.NetworkRequester
import com.snail.network.TaskInfo
import com.snail.network.callback.RequestCallback
import com.snail.network.converter.JsonResponseConverter
import com.snail.network.download.DownloadInfo
import com.snail.network.download.DownloadListener
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import okhttp3.Response

class SplashModel : SplashContract.Model {
    private val userDataSource = DataSourceFactory.getDataSource(UserDataSource::class.java)
    private val cloudRequester = CloudRequester()
    /**
     * Collects the ad request and any image download so that destory() can cancel them together.
     */
    internal var disposable = CompositeDisposable()

    override fun login(mail: String, callback: OperateCallback?) {
        userDataSource.login(mail, callback)
    }

    override fun getUserFigure(mail: String, callback: LoadCallback<String>?) {
        userDataSource.getUserFigure(mail, callback)
    }

    override fun getSplashAd(portrait: Boolean, zh: Boolean, callback: (SplashAd?) -> Unit) {
        val dir = File(MyApplication.instance.directoryManager.cacheDir, "splash")
        if (!dir.exists()) dir.mkdirs()

        // For example, portrait = true with zh = false gives portrait_en.jpg, so each orientation
        // and language pair keeps its own cached image.
        val imgName = "${if (portrait) "portrait" else "landscape"}_${if (zh) "zh" else "en"}.jpg"
        val imgFile = File(dir, imgName)

        checkSplashAd(portrait, zh, imgFile) { splashAd -> callback(splashAd) }
    }

    private fun checkSplashAd(portrait: Boolean, zh: Boolean, savePath: File, callback: (SplashAd?) -> Unit) {
        val params = HashMap<String, Any>()
        params.put("action", 1009)
        params.put("p", "FEIYUONANDROID")
        params.put("t", "LAUNCHIMG")
        params.put("b", 0)
        // Orientation and language are encoded exactly as these literals; the other parameter
        // values are fixed.
        params.put("s", if (portrait) "0x1" else "1x0")
        params.put("l", if (zh) "CH" else "EN")

        val requestCallback = object: RequestCallback<FileVerInfo> {
            override fun onSuccess(response: Response, convertedBody: FileVerInfo?) {
                // The body runs at most once, because every path through it returns or breaks. The
                // callback(null) after the loop is therefore reached only for a null or empty
                // result.
                while (convertedBody?.result != null) {
                    if (convertedBody?.result.isNullOrEmpty()) break

                    val autoLoginAd = convertedBody?.result!![0]
                    val ad = SplashAd()

                    // remark becomes the ad's link only when it is a String; otherwise link keeps
                    // SplashAd's default.
                    val reamrk = autoLoginAd.remark
                    if (reamrk is String) {
                        ad.link = reamrk
                    }

                    // Reuse the cached image if it is already up to date
                    if (autoLoginAd.checkSum == EncryptUtils.getFileMD5Code(savePath)) {
                        ad.imgPath = savePath.absolutePath
                        callback(ad)
                    } else {
                        // The outcome depends on the checksum, not on the download state. A
                        // COMPLETED download whose file does not match still reports null, and an
                        // ERROR reports null unless the file happens to match.
                        val downloadCallback = object: DownloadListener<DownloadInfo> {
                            override fun onStateChange(info: DownloadInfo, t: Throwable?) {
                                if (info.state == TaskInfo.State.COMPLETED || info.state == TaskInfo.State.ERROR) {
                                    if (autoLoginAd.checkSum == EncryptUtils.getFileMD5Code(savePath)) {
                                        ad.imgPath = savePath.absolutePath
                                        callback(ad)
                                    } else {
                                        callback(null)
                                    }
                                }
                            }

                            override fun onProgress(info: DownloadInfo) {
                            }
                        }

                        // The download is tracked in `disposable`, so destory() stops it and its
                        // listener is not called afterwards.
                        disposable.add(NetworkRequester.download(DownloadInfo(autoLoginAd.localPath, savePath.absolutePath), downloadCallback))
                    }
                    return
                }
                callback(null)
            }

            override fun onError(t: Throwable) {
                // On a request failure the caller gets null, so the splash screen can go ahead
                // without an ad.
                callback(null)
            }
        }
        disposable.add(cloudRequester.post(params, JsonResponseConverter(FileVerInfo::class.java), requestCallback))
    }

    override fun destory() {
        userDataSource.clear()
        // clear() disposes pending work but keeps the container usable, so getSplashAd can be
        // called again afterwards.
        disposable.clear()
    }
}
