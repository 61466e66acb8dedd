/*
 * Passes each checksum-verified raw frame to DeviceResponseParser.parseFrame and logs parse errors
 * at ERROR level under the GimbalLink tag.
 */
package app.ble.control

import android.util.Log
import com.snail.easyble.core.Ble

class RawBytesCallback(val handler: DeviceResponseParser) : ResultParser.ResultListener<ByteArray> {
    override fun onSuccess(obj: ByteArray) {
        handler.parseFrame(obj)
    }

    override fun onError(error: String) {
        Ble.instance.logger.handleLog(Log.ERROR, error, 0, "GimbalLink")
    }
}
