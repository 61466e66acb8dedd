// Stand-in for the easyble library's Request (not served by any registry): one GATT operation that
// a Connection queues.
package com.snail.easyble.core

import com.snail.easyble.callback.RequestFailedCallback
import java.util.UUID

class Request internal constructor(
    val type: RequestType, val tag: String, val service: UUID, val characteristic: UUID,
    val value: ByteArray?, val callback: RequestFailedCallback? = null
) {
    enum class RequestType { READ_CHARACTERISTIC, WRITE_CHARACTERISTIC, SET_NOTIFICATION }
}
