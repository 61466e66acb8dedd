/*
 * Reads and writes the joystick reverse flags and speeds for course and pitch through the shared
 * key-value path. It builds a JoystickSetting from the device cache.
 */
package app.ble.firmware

import com.telnevia.ble.BleManager
import com.telnevia.ble.data.JoystickSetting
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.request.OnSetCallback

class JoystickSettingRequester(device: BleDevice) : KeyValueRequester<JoystickSetting, JoystickSetting>(device) {

    override fun getKeys(): List<String> {
        return listOf(joystickCourseIfReverseKey, joystickPitchIfReverseKey,
                joystickCourseSpeedKey, joystickPitchSpeedKey)
    }

    override fun getCachedParams(): JoystickSetting {
        val cache = BleManager.instance.getRealCache(device)
        // The constructor takes course reverse, course speed, pitch reverse, then pitch speed.
        // That order differs from getKeys, so match fields by name rather than position. Each !!
        // throws if its field is unset.
        return JoystickSetting(cache.joystickCourseIfReverse!!,
                cache.joystickCourseSpeed!!,
                cache.joystickPitchIfReverse!!,
                cache.joystickPitchSpeed!!)
    }

    override fun setParams(params: JoystickSetting, callback: OnSetCallback?) {
        // Keys and values are paired by name, so the order of entries in the map does not matter
        // here.
        mapRequester.setParams(hashMapOf(
                joystickCourseIfReverseKey to params.courseReverse,
                joystickPitchIfReverseKey to params.pitchReverse,
                joystickCourseSpeedKey to params.courseSpeed,
                joystickPitchSpeedKey to params.pitchSpeed
        ), callback)
    }

    companion object {
        const val joystickCourseIfReverseKey = "joystickCourseIfReverse"
        const val joystickPitchIfReverseKey = "joystickPitchIfReverse"
        const val joystickCourseSpeedKey = "joystickCourseSpeed"
        const val joystickPitchSpeedKey = "joystickPitchSpeed"
    }

}
