/*
 * Sets the device's camera mode by sending the mode as one byte after a fixed prefix, repeated the
 * configured no-response send count.
 */
package app.ble.request

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice

class CameraModeRequester(device: BleDevice) : BasePushRequester(device) {
    @JvmField
    val mSender = BleCommandSender()

    override fun pushCameraMode(mode: Int) {
        mSender.sendRepeated(BleManager.instance.configuration.defaultNoResponseCmdSendTimes, device, "A5 5A 03 44",
            null, mode.toByte())
    }
}
