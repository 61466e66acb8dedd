package com.snail.network.download

/**
 * Stand-in for the snail network library's download listener (not served by the registry), called
 * on the main thread.
 */
interface DownloadListener<T : DownloadInfo> {
    /** t is the cause when the state is ERROR. */
    fun onStateChange(info: T, t: Throwable?)

    fun onProgress(info: T)
}
