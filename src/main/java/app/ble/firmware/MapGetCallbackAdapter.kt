/*
 * Adapts a map-based get result to the typed callback. The map is ignored and the value is rebuilt
 * with the requester's getCachedParams, while a failure passes its message through.
 */
package app.ble.firmware

import com.telnevia.ble.extensions.request.OnGetCallback

internal class MapGetCallbackAdapter<GP>(
        private val requester: KeyValueRequester<GP, *>,
        private val callback: OnGetCallback<GP>?) : OnGetCallback<Map<String, Any>> {


    override fun onDataGet(params: Map<String, Any>) {
        callback?.onDataGet(requester.getCachedParams())
    }

    override fun onFail(msg: String) {
        callback?.onFail(msg)
    }
}
