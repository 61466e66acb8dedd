// Stand-in for the easyble library's request callbacks (not served by any registry).
package com.snail.easyble.callback

import com.snail.easyble.core.Device
import com.snail.easyble.core.Request

interface RequestFailedCallback {
    fun onRequestFailed(device: Device, tag: String, requestType: Request.RequestType, failType: Int, src: ByteArray?)
}
