package com.snail.network.converter

import okhttp3.ResponseBody

/**
 * Stand-in for the snail network library's body converter (not served by the registry). Throwing
 * from convert sends the request to its onError.
 */
interface ResponseConverter<out T> {
    fun convert(body: ResponseBody): T?
}
