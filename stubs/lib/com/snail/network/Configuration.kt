package com.snail.network

/**
 * Stand-in for the snail network library's request settings (not served by the registry): the
 * call timeout that NetworkRequester gives OkHttp.
 */
class Configuration {
    /** Seconds; 0 means no limit. */
    internal var callTimeoutSeconds = 0L

    fun setCallTimeout(seconds: Int) {
        callTimeoutSeconds = seconds.toLong()
    }
}
