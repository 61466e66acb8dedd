/*
 * A BaseRequest that, for set requests, follows each write with a delayed second write built from
 * requestId and extraData. RequestQueue times and resends it like any other request. The delayed
 * write is posted to BleManager's handler and does not go through the queue.
 */
package app.ble.request

import app.ble.core.BleUuids
import com.telnevia.ble.BleManager
import com.snail.easyble.core.Connection
import java.util.UUID

class WriteRequest : BaseRequest {

    /**
     * Must be non-null whenever a set request is sent, because DelayedQueryTask dereferences it
     * with !!.
     */
    var requestId: String? = null // 延时查询写入时使用的请求 id
    var data: ByteArray? = null
    var extraData: ByteArray? = null //额外写入数据

    /**
     * Copies the same fields from params as the matching BaseRequest constructor.
     */
    constructor( params: TaskGeneralParams, isSetRequest: Boolean, reqTag: String ) : this( isSetRequest, reqTag, params.connection, params.priority ) {
        tag = params.tag
        command = params.reqRespId
        subId = params.subId
        resendOnTimeout = params.isResendWhenTimeout
        extras.putAll( params.extras )
    }

    constructor(isSetRequest: Boolean,  reqTag: String, connection: Connection, priority: Int = 0) : this(isSetRequest, reqTag, connection, BleUuids.getRxServiceUuid(connection.device), BleUuids.getRxUuid(connection.device), priority)

    constructor(isSetRequest: Boolean,  reqTag: String, connection: Connection, service: UUID, characteristic: UUID, priority: Int = 0) : super(isSetRequest, reqTag, connection, service, characteristic, priority)


    override fun send() {
        super.send()
        // Runs on every send, resends included, so each resend of a set request schedules its own
        // delayed write after queryDelayMillisAfterSet ms.
        if (isSetRequest) {
            // 对于参数设置，会发送对应的参数读取指令，这里适当延时，确保固件将参数处理好后再回复
            BleManager.instance.handler.postDelayed(
                DelayedQueryTask(this),
                BleManager.instance.configuration.queryDelayMillisAfterSet.toLong()
            )
        }
    }
}
