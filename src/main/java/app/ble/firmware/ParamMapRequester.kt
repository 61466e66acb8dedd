package app.ble.firmware

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest

/**
 * 按缓存字段名获取、设置参数，keys 为 Cache 中的字段名（如 "installationMethod"）
 */
class ParamMapRequester(device: BleDevice, private val keys: List<String>) :
    BaseParamsRequester<Map<String, Any>, Map<String, Any>>(device) {

    override fun addGetRequests(builder: GeneralParamsRequesterBuilder) {
        keys.mapNotNull { REQ_RESP_IDS[it] }.forEach { builder.addRequest(GetRequest(it)) }
    }

    override fun addSetRequests(builder: GeneralParamsRequesterBuilder, params: Map<String, Any>) {
        params.forEach { (key, value) -> REQ_RESP_IDS[key]?.let { builder.addRequest(SetRequest(it, value)) } }
    }

    override fun hasCachedParams(): Boolean {
        val cache = BleManager.instance.getRealCache(device)
        return keys.all { cache.getCell<Any>(it) != null }
    }

    override fun getCachedParams(): Map<String, Any> {
        val cache = BleManager.instance.getRealCache(device)
        return keys.mapNotNull { key -> cache.getCell<Any>(key)?.let { key to it } }.toMap()
    }

    companion object {
        // 缓存字段名 -> 请求id（与 Cache.updateCache 的对应关系相反）
        private val REQ_RESP_IDS = mapOf(
            "pitchMotorStrength" to 1, "rollMotorStrength" to 2, "courseMotorStrength" to 3,
            "joystickPitchIfReverse" to 4, "joystickCourseIfReverse" to 5, "joystickPitchSpeed" to 6,
            "joystickCourseSpeed" to 7, "pitchFollowDeadArea" to 8, "pitchFollowSpeed" to 9,
            "courseFollowDeadArea" to 10, "courseFollowSpeed" to 11, "rollFollowDeadArea" to 12,
            "rollFollowSpeed" to 13, "pitchDelayPhotographySpeed" to 14, "courseDelayPhotographySpeed" to 15,
            "keyboardSupportCameraType" to 16, "installationMethod" to 25, "voltage" to 26,
            "timingTakePhoto" to 27, "takePhotoWaitDutation" to 53, "shootingScene" to 61, "triggerKeyFunction" to 81,
            "modeKeyDoubleClickFunction" to 96, "modeKeyTrebleClickFunction" to 97,
            "modeKeyQuadrupleClickFunction" to 98
        )
    }
}
