package com.snail.network.converter

import okhttp3.ResponseBody

/**
 * Stand-in for the snail network library's pass-through converter (not served by the registry):
 * the body as text.
 */
class OriginalResponseConverter : ResponseConverter<String> {
    override fun convert(body: ResponseBody): String = body.string()
}
