/*
 * Fetches the version of one firmware type and reads it back from that type's entry in the device
 * cache. It only reads: its set path adds no requests.
 */
package app.ble.firmware

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.GetRequest

class FirmwareVersionRequester(device: BleDevice, private val firmwareType: Firmware.Type)
    : BaseParamsRequester<FirmwareVersion, Int>(device) {

    override fun addGetRequests(builder: GeneralParamsRequesterBuilder) {
        // Camera and keyboard types share one request code, while ICONS, REMOTE and USB_HUB share
        // code 67 and differ only in the type passed with it. Any other type returns before adding
        // anything, so that batch goes out empty.
        builder.addRequest(when (firmwareType) {
            Firmware.Type.GIMBAL -> GetRequest(20)
            Firmware.Type.CANON, Firmware.Type.SONY, Firmware.Type.PANASONIC, Firmware.Type.KEYBOARD -> GetRequest(21)
            Firmware.Type.ICONS -> GetRequest(67, Firmware.Type.ICONS)
            Firmware.Type.REMOTE -> GetRequest(67, Firmware.Type.REMOTE)
            Firmware.Type.USB_HUB -> GetRequest(67, Firmware.Type.USB_HUB)
            Firmware.Type.BLUETOOTH -> GetRequest(35)
            else -> return
        })
    }

    // 固件版本不需要发送设置请求
    override fun addSetRequests(builder: GeneralParamsRequesterBuilder, params: Int) {}

    override fun hasCachedParams(): Boolean {
        // The lookup is keyed by firmwareType, so versions of different types are cached
        // separately.
        return BleManager.instance.getRealCache(device).getFirmwareVersion(firmwareType) != null
    }

    override fun getCachedParams(): FirmwareVersion {
        return BleManager.instance.getRealCache(device).getFirmwareVersion(firmwareType)!!
    }
}
