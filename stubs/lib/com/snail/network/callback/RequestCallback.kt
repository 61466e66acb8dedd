package com.snail.network.callback

import okhttp3.Response

/**
 * Stand-in for the snail network library's request callback (not served by the registry). Called
 * on the main thread: onSuccess with the body as the converter made it, onError when the server
 * cannot be reached, answers with an HTTP error status, or the body cannot be converted.
 */
interface RequestCallback<T> {
    fun onSuccess(response: Response, convertedBody: T?)

    fun onError(t: Throwable)
}
