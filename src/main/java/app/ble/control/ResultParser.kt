/*
 * Subclasses decode bytes in parse and report through notifySuccess or notifyError; both do
 * nothing while callback is unset.
 */
package app.ble.control

abstract class ResultParser<T> {
    var callback: ResultListener<T>? = null

    protected fun notifySuccess(result: T) {
        callback?.onSuccess(result)
    }

    protected fun notifyError(error: String) {
        callback?.onError(error)
    }

    abstract fun parse(data: ByteArray)

    interface ResultListener<T> {
        fun onSuccess(result: T)

        fun onError(error: String)
    }
}
