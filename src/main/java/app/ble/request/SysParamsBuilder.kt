/*
 * Holds a SysParamsRequest, and on buildAndExecute picks a requester by the device's protocol type
 * and runs its set or get path according to isSet.
 */
package app.ble.request

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.SysParamsRequest
import com.telnevia.ble.request.SysParamsRequesterBuilder

class SysParamsBuilder(device: BleDevice?) : BaseParamsRequesterBuilder(device), SysParamsRequesterBuilder {
    var sysParamsRequest: SysParamsRequest? = null

    override fun setRequest(request: SysParamsRequest) {
        this.sysParamsRequest = request
    }

    override fun buildAndExecute() {
        // protocol types 1 and 0 use SysParamsRequester2, every other device SysParamsRequester
        val requester = if (getDevice()?.product?.protocolType == 1 || getDevice()?.product?.protocolType == 0)
            SysParamsRequester2(getDevice()!!, this)
        else
            SysParamsRequester(getDevice(), this)
        val request = sysParamsRequest
        // With no request set, the requester is still built but nothing runs.
        if (request != null) {
            if (request.isSet()) {
                requester.execSet()
            } else {
                requester.execGet()
            }
        }
    }
}
