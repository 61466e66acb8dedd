/*
 * Forwards each CRC-checked Packet to GimbalPacketHandler.dispatchPacket and logs parse errors at
 * ERROR level under the GimbalLink tag.
 */
package app.ble.control

import android.util.Log
import com.snail.easyble.core.Ble

class FrameCallback(val handler: GimbalPacketHandler) : ResultParser.ResultListener<Packet> {
    override fun onSuccess(obj: Packet) {
        handler.dispatchPacket(obj)
    }

    override fun onError(error: String) {
        Ble.instance.logger.handleLog(Log.ERROR, error, 0, "GimbalLink")
    }
}
