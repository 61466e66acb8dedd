/*
 * Queues firmware version reads whenever a notification is switched on for a device. It asks the
 * product which firmware types support a version read, adds one GetRequest per supported type to a
 * single general request builder, then executes them together; notifications switched off are
 * ignored.
 */
package app.ble.core

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.request.GetRequest
import com.snail.easyble.core.Device
import com.snail.easyble.core.SimpleEventObserver
import java.util.UUID

class FirmwareQueryObserver : SimpleEventObserver() {
    override fun onNotificationChanged(
            device: Device,
            tag: String,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            descriptorUuid: UUID,
            isOn: Boolean
    ) {
        if (isOn) {
            // The cast assumes every device reported here is a BleDevice; any other Device type
            // throws.
            val d = device as BleDevice
            val p = d.product
            val mgr = BleManager.instance
            val builder = mgr.getCommunicator(d).obtainGeneralRequestBuilder()

            if (p.supportFirmwareVersionRead(Firmware.Type.GIMBAL)) {
                builder.addRequest(GetRequest(20))
            }

            if (p.supportFirmwareVersionRead(Firmware.Type.KEYBOARD)) {
                builder.addRequest(GetRequest(21))
            }

            if (p.supportFirmwareVersionRead(Firmware.Type.BLUETOOTH)) {
                builder.addRequest(GetRequest(35))
            }

            if (p.supportFirmwareVersionRead(Firmware.Type.ICONS)) {
                // ICONS and USB_HUB share request code 67 and are told apart only by the firmware
                // type passed with it.
                builder.addRequest(GetRequest(67, Firmware.Type.ICONS))
            }

            if (p.supportFirmwareVersionRead(Firmware.Type.USB_HUB)) {
                builder.addRequest(GetRequest(67, Firmware.Type.USB_HUB))
            }

            builder.buildAndExecGet()
        }
    }
}
