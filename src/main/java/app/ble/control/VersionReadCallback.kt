/*
 * Decodes a characteristic read into the gimbal and keyboard firmware versions and two upgrade-way
 * entries, and stores them in the cache of the given DeviceResponseParser.
 */
package app.ble.control

import android.util.Log
import app.ble.core.ProtocolUtils
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.entity.UpgradeWays
import com.snail.easyble.callback.CharacteristicReadCallback
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.easyble.core.Request
import java.util.UUID

class VersionReadCallback(val firmwareHandler: DeviceResponseParser) : CharacteristicReadCallback {
    override fun onRequestFailed(device: Device, tag: String, requestType: Request.RequestType, status: Int, value: ByteArray?) {
    }

    override fun onCharacteristicRead(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        // Every write below needs at least 8 bytes. A shorter value throws inside the try and is
        // only logged, after the earlier writes have already happened; for example, a 4-byte value
        // still sets both versions.
        try {
            firmwareHandler.cache.setFirmwareVersion(
                Firmware.Type.GIMBAL,
                FirmwareVersion(
                    Firmware.Type.GIMBAL,
                    ProtocolUtils.bytesToInt(false, value[0], value[1])
                )
            ) //云台固件版本
            firmwareHandler.cache.setFirmwareVersion(
                Firmware.Type.KEYBOARD,
                FirmwareVersion(
                    Firmware.Type.KEYBOARD,
                    ProtocolUtils.bytesToInt(false, value[2], value[3])
                )
            ) //键盘固件版本

            // UpgradeWays is created on first use and reused afterwards, so later reads overwrite
            // keys 4 and 5 instead of replacing the object.
            if (firmwareHandler.cache.upgradeWays == null) {
                firmwareHandler.cache.upgradeWays = UpgradeWays()
            }
            // Key 4 takes value[5] and key 5 takes value[7]; bytes 4 and 6 are not read here.
            firmwareHandler.cache.upgradeWays!!.put(
                4,
                byteArrayOf(value[5])
            )
            firmwareHandler.cache.upgradeWays!!.put(
                5,
                byteArrayOf(value[7])
            )
        } catch (e: Exception) {
            Ble.instance.logger.handleLog(Log.ERROR, "ELLA能力特征值解析异常: " + e, 0, "GimbalLink")
        }
    }
}
