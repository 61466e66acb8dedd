package com.snail.network.download

import com.snail.network.TaskInfo
import com.snail.network.utils.SchedulerUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Stand-in for the snail network library's download worker (not served by the registry): streams
 * info.url into info.savePath through OkHttp on an io thread and tells the listener, on the main
 * thread, START, each progress, then COMPLETED, ERROR, or CANCEL after cancel() or dispose().
 */
class DownloadWorker<T : DownloadInfo> internal constructor(
    private val info: T,
    private val listener: DownloadListener<T>,
    client: OkHttpClient
) : Disposable {
    private val disposable: Disposable

    init {
        update(TaskInfo.State.START, null)
        disposable = Observable.create<Long> { emitter ->
            val call = client.newCall(Request.Builder().url(info.url).build())
            emitter.setCancellable { call.cancel() }
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${info.url}")
                    val body = response.body()!!
                    info.contentLength = body.contentLength()
                    val file = File(info.savePath)
                    file.parentFile?.mkdirs()
                    file.outputStream().use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            info.completionLength += n
                            emitter.onNext(info.completionLength)
                        }
                    }
                }
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }.compose(SchedulerUtils.applyGeneralObservableSchedulers()).subscribe(
            { listener.onProgress(info) },
            { update(TaskInfo.State.ERROR, it) },
            { update(TaskInfo.State.COMPLETED, null) })
    }

    private fun update(state: TaskInfo.State, t: Throwable?) {
        info.state = state
        listener.onStateChange(info, t)
    }

    fun cancel() {
        if (!disposable.isDisposed) {
            disposable.dispose()
            update(TaskInfo.State.CANCEL, null)
        }
    }

    override fun dispose() = cancel()

    override fun isDisposed(): Boolean = disposable.isDisposed
}
