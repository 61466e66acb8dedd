package com.snail.network

import com.snail.network.callback.RequestCallback
import com.snail.network.converter.ResponseConverter
import com.snail.network.download.DownloadInfo
import com.snail.network.download.DownloadListener
import com.snail.network.download.DownloadWorker
import com.snail.network.upload.UploadInfo
import com.snail.network.upload.UploadListener
import com.snail.network.utils.SchedulerUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the snail network library's requester (not served by the registry): GET, form POST,
 * download and multipart upload on OkHttp, run on RxJava's io threads and answered on the main
 * thread. A status outside 2xx, a body the converter refuses and an unreachable server all end in
 * the error callback. Disposing stops the call and calls back nothing more (a download reports
 * CANCEL).
 */
object NetworkRequester {
    private val client = OkHttpClient()

    fun <T> get(config: Configuration, url: String, converter: ResponseConverter<T>, callback: RequestCallback<T>?): Disposable {
        return request(config, Request.Builder().url(url).build(), converter, callback)
    }

    fun <T> postForm(
        config: Configuration, url: String, params: Map<String, Any>,
        converter: ResponseConverter<T>, callback: RequestCallback<T>?
    ): Disposable {
        val form = FormBody.Builder()
        params.forEach { (key, value) -> form.add(key, value.toString()) }
        return request(config, Request.Builder().url(url).post(form.build()).build(), converter, callback)
    }

    fun <T : DownloadInfo> download(info: T, listener: DownloadListener<T>): DownloadWorker<T> {
        return DownloadWorker(info, listener, client)
    }

    fun <T> upload(info: UploadInfo<T>, listener: UploadListener<T>): Disposable {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        info.paramParts.forEach { (key, value) -> form.addFormDataPart(key, value) }
        info.fileParts.forEach { (key, file) ->
            form.addFormDataPart(key, file.name, FileBody(file) { sent ->
                AndroidSchedulers.mainThread().scheduleDirect { listener.onProgress(key, sent, file.length()) }
            })
        }
        info.state = TaskInfo.State.START
        listener.onStateChange(info.state, null)
        return execute(client, Request.Builder().url(info.url).post(form.build()).build(), info.converter)
            .compose(SchedulerUtils.applyGeneralSingleSchedulers())
            .subscribe({
                listener.onResponseBodyParse(it.first, it.second)
                info.state = TaskInfo.State.COMPLETED
                listener.onStateChange(info.state, null)
            }, {
                info.state = TaskInfo.State.ERROR
                listener.onStateChange(info.state, it)
            })
    }

    private fun <T> request(
        config: Configuration, request: Request, converter: ResponseConverter<T>, callback: RequestCallback<T>?
    ): Disposable {
        val timed = client.newBuilder().callTimeout(config.callTimeoutSeconds, TimeUnit.SECONDS).build()
        return execute(timed, request, converter)
            .compose(SchedulerUtils.applyGeneralSingleSchedulers())
            .subscribe({ callback?.onSuccess(it.first, it.second) }, { callback?.onError(it) })
    }

    private fun <T> execute(client: OkHttpClient, request: Request, converter: ResponseConverter<T>): Single<Pair<Response, T?>> {
        return Single.create { emitter ->
            val call = client.newCall(request)
            emitter.setCancellable { call.cancel() }
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${request.url()}")
                    emitter.onSuccess(Pair(response, converter.convert(response.body()!!)))
                }
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }

    /** A file part that reports the bytes written so far. */
    private class FileBody(private val file: File, private val onProgress: (Long) -> Unit) : RequestBody() {
        override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            Okio.source(file).use { source ->
                var sent = 0L
                while (true) {
                    val n = source.read(sink.buffer(), 8192)
                    if (n < 0) break
                    sink.emit()
                    sent += n
                    onProgress(sent)
                }
            }
        }
    }
}
