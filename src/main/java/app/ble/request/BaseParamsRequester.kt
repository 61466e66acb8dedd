/*
 * Base for parameter requesters that reports failures as ResponseEvents and maps request param ids
 * to protocol ids. Each report method passes a fixed description to sendEvent. sendEvent builds
 * one event for the device and dispatches it through the shared BleManager observable, so
 * listeners receive failures on the same path as responses.
 */
package app.ble.request

import app.ble.core.ProtocolUtils
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.ParamsRequester
import com.telnevia.ble.request.ParamsRequesterBuilder

abstract class BaseParamsRequester(
    val device: BleDevice?,
    val builder: ParamsRequesterBuilder
) : ParamsRequester {

    // Status 1 marks a failed set request, 2 a failed get request
    private fun sendEvent(resendTag: String?, paramId: Int, isSet: Boolean, errorString: String) {
        // The unchecked cast requires device to be non-null; with a null device it throws before
        // any event is dispatched.
        val event = ResponseEvent(
            device as BleDevice, resendTag,
            paramId,
            if (isSet) 1 else 2,
            false
        )
        event.description = errorString
        BleManager.instance.observable.dispatchResponse(event)
    }

    fun reportNotConnected(resendTag: String?, paramId: Int, isSet: Boolean) {
        sendEvent(resendTag, paramId, isSet, "蓝牙连接不存在")
    }

    fun reportBadParamFormat(resendTag: String?, paramId: Int, isSet: Boolean) {
        sendEvent(resendTag, paramId, isSet, "参数格式错误")
    }

    fun reportUnsupportedRequest(resendTag: String?, paramId: Int, isSet: Boolean) {
        sendEvent(resendTag, paramId, isSet, "不支持的请求")
    }

    // Maps a request param id to the id used by the device protocol, -1 if unknown
    fun toProtocolId(paramId: Int): Int {
        // The mapping is not a fixed offset: 1 to 9 map to 7 to 15, but 10 gives 18 while 12 gives
        // 16, and 52 gives 22.
        return when (paramId) {
            1 -> 7
            2 -> 8
            3 -> 9
            4 -> 10
            5 -> 11
            6 -> 12
            7 -> 13
            8 -> 14
            9 -> 15
            10 -> 18
            11 -> 19
            12 -> 16
            13 -> 17
            14 -> 20
            15 -> 21
            27 -> 23
            52 -> 22
            53 -> 35
            81 -> 36
            96 -> 37
            97 -> 38
            98 -> 39
            else -> -1
        }
    }

    fun toBytes(number: Number): ByteArray {
        // Every number is widened to Long and encoded by ProtocolUtils into a 2-byte array.
        return ProtocolUtils.longToBytes(false, number.toLong(), 2)
    }

}
