/*
 * Reports success of a result-less operation, or failure with a nullable cause.
 */
package com.telnevia.data.callback

interface OperateCallback {
    fun onSuccess()

    fun onError(t: Throwable?)
}
