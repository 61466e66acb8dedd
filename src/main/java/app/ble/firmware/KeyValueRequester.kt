/*
 * Routes reads and writes through a ParamMapRequester keyed by names the subclass supplies,
 * instead of the base request builder, so the builder hooks stay empty.
 */
package app.ble.firmware

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.request.GeneralParamsRequesterBuilder

abstract class KeyValueRequester<GP, P>(device: BleDevice) : BaseParamsRequester<GP, P>(device) {

    /**
     * getKeys runs during construction, before the subclass's own fields are set, so it must
     * return only constants.
     */
    val mapRequester = ParamMapRequester(device, getKeys())

    abstract fun getKeys(): List<String>

    override fun addGetRequests(builder: GeneralParamsRequesterBuilder) {

    }

    override fun addSetRequests(builder: GeneralParamsRequesterBuilder, params: P) {

    }

    override fun hasCachedParams(): Boolean {
        return mapRequester.hasCachedParams()
    }

    override fun getParams(forceRefresh: Boolean, callback: OnGetCallback<GP>?) {
        mapRequester.getParams(forceRefresh, MapGetCallbackAdapter(this, callback))
    }
}
