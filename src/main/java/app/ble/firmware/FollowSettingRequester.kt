/*
 * Reads and writes the course and pitch follow settings as four named values through the shared
 * key-value path. It then assembles them from the device cache into one FollowSetting.
 */
package app.ble.firmware

import com.telnevia.ble.BleManager
import com.telnevia.ble.data.FollowSetting
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.extensions.request.OnSetCallback

class FollowSettingRequester(device: BleDevice) : KeyValueRequester<FollowSetting, FollowSetting>(device) {

    override fun getKeys(): List<String> {
        return listOf(
                courseFollowDeadAreaKey,
                courseFollowSpeedKey,
                pitchFollowDeadAreaKey,
                pitchFollowSpeedKey)
    }

    override fun getCachedParams(): FollowSetting {
        val cache = BleManager.instance.getRealCache(device)
        // Each !! throws if that field is still null, so call this only after hasCachedParams or a
        // successful get.
        return FollowSetting(cache.courseFollowDeadArea!!,
                cache.courseFollowSpeed!!,
                cache.pitchFollowDeadArea!!,
                cache.pitchFollowSpeed!!)
    }

    override fun setParams(params: FollowSetting, callback: OnSetCallback?) {
        // All four values travel in one map and one setParams call on mapRequester, with the
        // caller's callback passed straight through.
        mapRequester.setParams(hashMapOf(
                courseFollowDeadAreaKey to params.courseDead,
                courseFollowSpeedKey to params.courseSpeed,
                pitchFollowDeadAreaKey to params.pitchDead,
                pitchFollowSpeedKey to params.pitchSpeed
        ), callback)
    }

    companion object {
        /**
         * Each key string matches the name of the cache field read in getCachedParams.
         */
        const val courseFollowDeadAreaKey = "courseFollowDeadArea"
        const val courseFollowSpeedKey = "courseFollowSpeed"
        const val pitchFollowDeadAreaKey = "pitchFollowDeadArea"
        const val pitchFollowSpeedKey = "pitchFollowSpeed"
    }

}
