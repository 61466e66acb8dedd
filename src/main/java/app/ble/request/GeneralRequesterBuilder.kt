/*
 * Collects ParamsRequest items, a timeout-resend flag and a callback. It then builds a requester
 * chosen by the device's protocol type and passes itself to that requester.
 */
package app.ble.request

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.ParamsRequest
import com.telnevia.ble.request.ParamsRequester

class GeneralRequesterBuilder( device: BleDevice?) : BaseParamsRequesterBuilder( device ), GeneralParamsRequesterBuilder {
    /**
     * Kept in insertion order, with no check for duplicates.
     */
    val requests = ArrayList<ParamsRequest>()
    private var callback: GeneralParamsRequesterBuilder.Callback? = null


    fun getCallback() = callback

    override fun addRequest( request: ParamsRequest) {
        requests.add( request )
    }

    override fun setResendWhenTimeout( resend: Boolean) {
        setResend( resend )
    }

    override fun setCallback( callback: GeneralParamsRequesterBuilder.Callback) {
        this.callback = callback
    }

    override fun build(): ParamsRequester {
        // Protocol type 0 or 1 gets GeneralParamsRequester2, and the device is non-null on that
        // path because a null device fails the check. Every other case gets
        // GeneralParamsRequester.
        return if(getDevice()?.product?.protocolType==0|| getDevice()?.product?.protocolType==1 ) {
            GeneralParamsRequester2(getDevice()!!, this)
        } else {
            GeneralParamsRequester(getDevice(), this)
        }
    }

    /**
     * Each call builds a fresh requester from the builder's current state.
     */
    override fun buildAndExecSet() {
        build().execSet()
    }

    override fun buildAndExecGet() {
        build().execGet()
    }
}
