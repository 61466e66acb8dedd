/*
 * Checks a cloud service for firmware files of one type for a product, chooses which entries to
 * offer, and downloads a chosen file into the app cache dir, verifying it by MD5 checksum. check()
 * starts a request guarded by the checking flag. Its result filters the entries and looks for a
 * cached copy whose checksum matches. download() reuses a matching cached file or fetches it
 * through a DownloadWorker, reporting progress and re-verifying the file when it completes. Every
 * outcome goes through handleCallback, which posts the event to UpdateCallback on the main thread;
 * cancel() resets all state and release() also drops the callback.
 */
package com.telnevia.gimbal.model

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.telnevia.basic.BaseApplication
import com.telnevia.basic.util.InternalFuncUtils
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.FileVerInfo
import com.snail.commons.utils.EncryptUtils
import com.snail.network.NetworkRequester
import com.snail.network.TaskInfo
import com.snail.network.callback.RequestCallback
import com.snail.network.download.DownloadInfo
import com.snail.network.download.DownloadListener
import com.snail.network.download.DownloadWorker

import io.reactivex.disposables.Disposable

import java.io.File

import okhttp3.Response

/**
 * 用于云端固件检查
 */
class FirmwareVersionOperator(val type: String, var callback: UpdateCallback?) {

    /**
     * The private codes are used only inside handleCallback to pick a callback method; the public
     * failure codes are what onFail receives as its type.
     */
    companion object {
        private const val CHECK_RESULT = 0
        private const val DOWNLOAD_COMPLETED = 1
        private const val PROGRESS = 4

        const val CHECK_FAIL = 3
        const val DOWNLOAD_FAIL = 5
        const val CHECKOUT_FAIL = 6
    }

    /**
     * True from a successful check() start until the next handleCallback or cancel(); request
     * results that arrive after it turns false are ignored.
     */
    var checking = false
        private set

    /**
     * Entries kept by the last check and handed to onCheckResult; cleared by cancel(), which
     * check() calls before each new request.
     */
    var fileInfos = ArrayList<FileVerInfo.Cell>()
        private set

    private val cloudRequester = CloudRequester()

    private var disposable: Disposable? = null

    /**
     * 是否正在下载
     */
    private var downloading = false

    /**
     * Cache path set by createDownloadFile; the DOWNLOAD_COMPLETED branch reads it with !!, so it
     * must be set before that event is posted.
     */
    private var downloadFile: File? = null

    /**
     * 下载器
     */
    private var downloadWorker: DownloadWorker<DownloadInfo>? = null


    /**
     * Main-looper handler, so every UpdateCallback method runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 释放内部持有的变量
     */
    fun release() {
        cancel()
        callback = null
    }

    /**
     * 取消本次请求
     */
    fun cancel() {
        stopDownload()
        disposable?.dispose()
        // Drops events already posted but not yet delivered, so a cancelled operation reports
        // nothing more.
        handler.removeCallbacksAndMessages(null)
        downloading = false
        checking = false
        fileInfos.clear()
    }

    /**
     * 检查版本更新
     */
    fun check(product: String, st: Int): Boolean {
        // The test and the set happen under the lock, so two concurrent calls cannot both start a
        // request; returns false while a check runs or when product or type is empty.
        synchronized(this) {
            if (!checking && !TextUtils.isEmpty(product) && !TextUtils.isEmpty(type)) {
                // Also stops any running download and clears fileInfos left by a previous check.
                cancel()
                checking = true
            } else {
                return false
            }
        }
        disposable = cloudRequester.getFileVerInfo(
            product, type, st, InternalFuncUtils.isInternalFuncEnabled(),
            object : RequestCallback<FileVerInfo> {
                override fun onSuccess(response: Response, data: FileVerInfo?) {
                    if (checking) {
                        // A null body or null result list counts as failure, while an empty list
                        // is a normal result with no entries.
                        if (data?.result == null) {
                            handleCallback(CHECK_FAIL, null, 0)
                        } else if (data.result!!.isNotEmpty()) {
                            // The order comes from Cell's own comparison; the loop below takes
                            // entries in that order.
                            data.result!!.sort()
                            for (i in 0 until data.result!!.size) {
                                val info = data.result!![i]
                                // Normally only the first active entry is kept and the loop stops;
                                // with the internal-function switch on, every entry is kept
                                // regardless of isActive. Example: [inactive A, active B, active
                                // C] gives [B] normally and [A, B, C] with the switch on.
                                if (info.isActive || InternalFuncUtils.isInternalFuncEnabled()) {
                                    fileInfos.add(info)
                                    if (!InternalFuncUtils.isInternalFuncEnabled()) {
                                        break
                                    }
                                }
                            }
                            // The cache is checked only for a single-entry result; with several
                            // entries, localFile is reported as null.
                            if (fileInfos.size == 1) {
                                createDownloadFile(fileInfos[0])
                                // A cached file counts only if its MD5 equals the entry's
                                // checkSum; it is then reported with progress 100 so the caller
                                // can skip the download.
                                if (downloadFile!!.exists() && fileInfos[0].checkSum == EncryptUtils.getFileMD5Code(
                                        downloadFile!!
                                    )
                                ) {
                                    handleCallback(
                                        CHECK_RESULT,
                                        downloadFile,
                                        100
                                    )
                                } else {
                                    handleCallback(CHECK_RESULT, null, 0)
                                }
                            } else {
                                handleCallback(CHECK_RESULT, null, 0)
                            }
                        } else {
                            handleCallback(CHECK_RESULT, null, 0)
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    if (checking) {
                        handleCallback(CHECK_FAIL, null, 0)
                    }
                }
            })
        return true
    }

    /**
     * 开始下载
     * @param fileInfo 要下载的文件信息
     */
    fun download(fileInfo: FileVerInfo.Cell) {
        // Same locked guard as check(): ignored while downloading or when the entry lacks a type
        // or localPath, which serves as the download source.
        synchronized(this) {
            if (!downloading && !TextUtils.isEmpty(fileInfo.type) && !TextUtils.isEmpty(fileInfo.localPath)) {
                downloading = true
            } else {
                return
            }
        }
        createDownloadFile(fileInfo)
        // A cached file with a matching checksum completes at once without any network request.
        if (downloadFile!!.exists() && fileInfo.checkSum == EncryptUtils.getFileMD5Code(downloadFile!!)) {
            downloading = false
            handleCallback(DOWNLOAD_COMPLETED, downloadFile, 100)
        } else {
            // A missing or mismatched file is deleted so the download writes into an empty target.
            downloadFile!!.delete()
            downloadWorker = NetworkRequester.download(
                DownloadInfo(fileInfo.localPath, downloadFile!!.absolutePath),
                object : DownloadListener<DownloadInfo> {
                    override fun onProgress(info: DownloadInfo) {
                        // Integer percentage of bytes: 512 of 2048 bytes gives 51200 / 2048 = 25.
                        val progress = info.completionLength * 100 / info.contentLength
                        handleCallback(PROGRESS, null, progress.toInt())
                    }

                    override fun onStateChange(info: DownloadInfo, t: Throwable?) {
                        // Error and cancel both clear downloading, but only an error reports
                        // DOWNLOAD_FAIL, so a cancel stays silent.
                        if (info.state == TaskInfo.State.ERROR || info.state == TaskInfo.State.CANCEL) {
                            downloading = false
                            if (info.state == TaskInfo.State.ERROR) {
                                handleCallback(DOWNLOAD_FAIL, null, 0)
                            }
                        } else if (info.state == TaskInfo.State.COMPLETED) {
                            downloading = false
                            val downloadFile = File(info.savePath)
                            if (downloadFile.exists()) {
                                // The saved file is verified again; a checksum mismatch reports
                                // CHECKOUT_FAIL instead of completion.
                                if (fileInfo.checkSum == EncryptUtils.getFileMD5Code(downloadFile)) {
                                    handleCallback(
                                        DOWNLOAD_COMPLETED,
                                        this@FirmwareVersionOperator.downloadFile,
                                        100
                                    )
                                } else {
                                    handleCallback(CHECKOUT_FAIL, null, 0)
                                }
                            } else {
                                handleCallback(DOWNLOAD_FAIL, null, 0)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Only builds the path "<cacheDir>/<productName>.<type>" (product G with type bin gives
     * cacheDir/G.bin); nothing is created on disk.
     */
    private fun createDownloadFile(fileInfo: FileVerInfo.Cell) {
        val dir = File(
            BaseApplication.instance.directoryManager.cacheDir,
            "${fileInfo.productName}.${fileInfo.type}"
        )
        downloadFile = dir
    }

    /**
     * 停止下载
     */
    private fun stopDownload() {
        downloadWorker?.cancel()
        downloading = false
    }

    /**
     * Every event, progress included, clears checking and disposes the check request before
     * posting; callback is read only when the posted block runs.
     */
    private fun handleCallback(event: Int, localFile: File?, progress: Int) {
        checking = false
        disposable?.dispose()
        handler.post {
            when (event) {
                // localFile is the checksum-verified cached file, or null.
                CHECK_RESULT -> callback?.onCheckResult(this, localFile, fileInfos)

                // Reports the downloadFile field, not the localFile argument.
                DOWNLOAD_COMPLETED -> callback?.onDownloadComplete(this, downloadFile!!)

                PROGRESS -> callback?.onDownloadProgress(this, progress)

                // All three failure codes share onFail, with the code passed as type.
                CHECK_FAIL, DOWNLOAD_FAIL, CHECKOUT_FAIL -> callback?.onFail(this, event)
            }
        }
    }

    /**
     * All methods are invoked through handleCallback's main-thread post.
     */
    interface UpdateCallback {

        /**
         * 检查结果
         * @param localFile 本地是否有本次要升级的固件，注意是以根据文件校验码校验过的
         * @param infos 本次要升级的文件信息
         */
        fun onCheckResult(checker: FirmwareVersionOperator, localFile: File?, infos: List<FileVerInfo.Cell>)

        /**
         * 下载进度
         * @param progress 0-100
         */
        fun onDownloadProgress(checker: FirmwareVersionOperator, progress: Int)

        /**
         * 下载完成回调
         * 注意 这里需要再次以根据文件校验码校验过的
         */
        fun onDownloadComplete(checker: FirmwareVersionOperator, file: File)

        /**
         * @param type [CHECK_FAIL]、[DOWNLOAD_FAIL]、[CHECKOUT_FAIL]
         */
        fun onFail(checker: FirmwareVersionOperator, type: Int)
    }

}
