/*
 * Receives either the loaded value or a signal that nothing could be loaded.
 */
package com.telnevia.data.callback

interface LoadCallback<T> {
    fun onLoaded(data: T)

    fun onDataNotAvailable()
}
