/*
 * Reads and writes course, pitch and roll motor strengths as three named values through the shared
 * key-value path. It assembles a MotorStrength from the device cache.
 */
package app.ble.firmware

import com.telnevia.ble.BleManager
import com.telnevia.ble.data.MotorStrength
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.request.OnSetCallback

class MotorStrengthRequester(device: BleDevice) : KeyValueRequester<MotorStrength, MotorStrength>(device) {

    override fun getKeys(): List<String> {
        return listOf(courseMotorStrengthKey, pitchMotorStrengthKey, rollMotorStrengthKey)
    }

    override fun getCachedParams(): MotorStrength {
        val cache = BleManager.instance.getRealCache(device)
        // Each !! throws while its field is unset, so read only after the cache is known to be
        // filled.
        return MotorStrength(cache.courseMotorStrength!!,
                cache.pitchMotorStrength!!,
                cache.rollMotorStrength!!)
    }

    override fun setParams(params: MotorStrength, callback: OnSetCallback?) {
        // The three axes always go together in one map, so changing one axis resends the other two
        // as given in params.
        mapRequester.setParams(hashMapOf(
                courseMotorStrengthKey to params.course,
                pitchMotorStrengthKey to params.pitch,
                rollMotorStrengthKey to params.roll
        ), callback)
    }

    companion object {
        const val courseMotorStrengthKey = "courseMotorStrength"
        const val pitchMotorStrengthKey = "pitchMotorStrength"
        const val rollMotorStrengthKey = "rollMotorStrength"
    }

}
