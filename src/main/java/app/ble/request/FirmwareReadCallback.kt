/*
 * Handles a characteristic read whose value becomes the BLUETOOTH firmware version. On success the
 * bytes are decoded as a string, stored in the device's cache and published as a successful
 * ResponseEvent of type 2. On failure an unsuccessful event with no data is published. Both events
 * carry the tag and command id given at construction, not the tag passed in by the stack.
 */
package app.ble.request

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.entity.ResponseEvent
import com.snail.easyble.callback.CharacteristicReadCallback
import com.snail.easyble.core.Device
import com.snail.easyble.core.Request
import java.util.UUID

class FirmwareReadCallback(private val tag: String, private val commandId: Int) :
    CharacteristicReadCallback {
    override fun onCharacteristicRead(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val version = FirmwareVersion(
            Firmware.Type.BLUETOOTH, String(value)
        )
        BleManager.instance.getRealCache(device as BleDevice)
            .setFirmwareVersion(Firmware.Type.BLUETOOTH, version)
        BleManager.instance.observable.dispatchResponse(
            ResponseEvent(
                device, this.tag, commandId, 2, true, version
            )
        )
    }

    override fun onRequestFailed(
        device: Device, tag: String, requestType: Request.RequestType, error: Int, value: ByteArray?
    ) {
        BleManager.instance.observable.dispatchResponse(
            ResponseEvent(
                device as BleDevice,
                this.tag, commandId, 2, false
            )
        )
    }
}
