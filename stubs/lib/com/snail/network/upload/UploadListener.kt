package com.snail.network.upload

import com.snail.network.TaskInfo
import okhttp3.Response

/**
 * Stand-in for the snail network library's upload listener (not served by the registry), called on
 * the main thread. onResponseBodyParse comes before the COMPLETED state.
 */
interface UploadListener<T> {
    /** t is the cause when the state is ERROR. */
    fun onStateChange(state: TaskInfo.State, t: Throwable?)

    /** progress of max bytes of the file part name sent. */
    fun onProgress(name: String, progress: Long, max: Long)

    fun onResponseBodyParse(response: Response, convertedBody: T?)
}
