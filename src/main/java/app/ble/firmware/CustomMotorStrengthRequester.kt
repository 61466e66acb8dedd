/*
 * Reads and writes custom motor strengths kept in a SparseArray in the device cache. A read
 * fetches four entries under request code 43 and counts as cached only when all four indices are
 * present. A write sends a single entry.
 */
package app.ble.firmware

import android.util.SparseArray
import com.telnevia.ble.BleManager
import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest

class CustomMotorStrengthRequester(device: BleDevice)
    : BaseParamsRequester<SparseArray<CustomMotorStrength>, CustomMotorStrength>(device) {

    override fun hasCachedParams(): Boolean {
        val cache = BleManager.instance.getRealCache(device)
        // The indices checked here match the four get requests below; a request added there
        // without a matching check here would let a partial array count as cached.
        return cache.customMotorStrengths != null && cache.customMotorStrengths!!.get(-1) != null
                && cache.customMotorStrengths!!.get(50) != null && cache.customMotorStrengths!!.get(51) != null
                && cache.customMotorStrengths!!.get(52) != null
    }

    override fun getCachedParams(): SparseArray<CustomMotorStrength> {
        return BleManager.instance.getRealCache(device).customMotorStrengths!!
    }

    override fun addGetRequests(builder: GeneralParamsRequesterBuilder) {
        builder.addRequest(GetRequest(43, -1))
        builder.addRequest(GetRequest(43, 50))
        builder.addRequest(GetRequest(43, 51))
        builder.addRequest(GetRequest(43, 52))
    }

    override fun addSetRequests(builder: GeneralParamsRequesterBuilder, params: CustomMotorStrength) {
        // A new CustomMotorStrength is built from the four fields, so the entry written is the one
        // at params.index.
        builder.addRequest(SetRequest(43,
                CustomMotorStrength(params.index, params.course, params.pitch, params.roll)))
    }


}
