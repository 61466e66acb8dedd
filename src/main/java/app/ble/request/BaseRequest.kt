/*
 * Holds one BLE write with its target connection, service, characteristic and payload, plus the
 * tag, command and sub id that RequestQueue puts into its response events. RequestQueue calls
 * markQueued when it dispatches a request and send for the first write and for each resend. It
 * reads the two timestamps to decide on timeouts. Equality by content lets the queue spot a repeat
 * of the request it just finished.
 */
package app.ble.request

import app.ble.core.BleUuids
import com.telnevia.ble.entity.BleDevice
import com.snail.easyble.core.Connection
import java.util.Arrays
import java.util.Objects
import java.util.UUID

/**
 * 用于将所需的信息和要反馈的requestId聚合到一起的基类
 */
open class BaseRequest(val isSetRequest: Boolean, val reqTag: String, val connection: Connection, val service: UUID, val characteristic: UUID, val priority: Int = 0) {
    /**
     * Set by markQueued when the request is dispatched, and the total timeout is measured from it;
     * while it is 0, checkTimeout ignores the task.
     */
    var queuedAtMillis: Long = 0 //队列时间
    /**
     * Updated on every send, resends included, so the resend interval is counted from the latest
     * write.
     */
    var lastSentMillis: Long = 0 //最后发送时间
    /**
     * Throws ClassCastException at construction if the connection's device is not a BleDevice.
     */
    val device: BleDevice = connection.device as BleDevice
    var payload: ByteArray? = null
    var tag: String? = null
    var command = 0
    var subId = 0
    var resendOnTimeout = true
    val extras = HashMap<String, Any>()

    constructor(params: TaskGeneralParams, isSetRequest: Boolean, reqTag: String) : this(isSetRequest, reqTag, params.connection, params.priority) {
        tag = params.tag
        command = params.reqRespId
        subId = params.subId
        resendOnTimeout = params.isResendWhenTimeout
        extras.putAll( params.extras )
    }

    /**
     * Targets the device's rx service and rx characteristic as resolved by BleUuids.
     */
    constructor(isSetRequest: Boolean,  reqTag: String, connection: Connection, priority: Int = 0) : this(isSetRequest, reqTag, connection, BleUuids.getRxServiceUuid(connection.device), BleUuids.getRxUuid(connection.device), priority) {

    }

    fun markQueued() {
        queuedAtMillis = System.currentTimeMillis()
    }

    open fun send() {
        lastSentMillis = System.currentTimeMillis()

        connection.writeCharacteristic(reqTag, service, characteristic, payload)

    }

    /**
     * Priority, command, subId, extras and timestamps are ignored, and payloads compare by
     * content, so two null payloads match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseRequest) return false
        val request = other as BaseRequest
        return tag == request.tag && isSetRequest == request.isSetRequest && reqTag == request.reqTag && device == request.device && service == request.service && characteristic == request.characteristic && Arrays.equals(payload, request.payload)
    }

    /**
     * Hashes a subset of the fields that equals compares, so equal requests always get the same
     * hash.
     */
    override fun hashCode(): Int {
        var result = Objects.hash(isSetRequest, reqTag, device, service, characteristic)
        result = 31 * result + Arrays.hashCode(payload)
        return result
    }


}
