/*
 * Maps a device to the GATT service and characteristic UUIDs used to talk to it. Each public
 * getter reads the uuid type from the device's product through getProductUuidType and picks one of
 * four UUID groups. It falls back to the default group for any unlisted type, a missing product,
 * or a device that is not a BleDevice. SPG2 is the only group with separate transmit and receive
 * services; for the other groups, getServiceUuid and getRxServiceUuid return the same service.
 */
package app.ble.core

import com.telnevia.ble.entity.BleDevice
import com.snail.easyble.core.Device

import java.util.UUID

object BleUuids {
    // UUID 类型常量
    const val TYPE_SPG2 = 0
    const val TYPE_G6 = 1
    const val TYPE_DEFAULT = 2
    const val TYPE_REMOTE = 3

    // SPG2 系列产品 UUID
    @JvmField
    val UUID_TX_SERVICE_SPG2: UUID = UUID.fromString("00006666-0000-1000-8000-00805f9b34fb")
    @JvmField
    val UUID_TX_CHAR_SPG2: UUID = UUID.fromString("00008888-0000-1000-8000-00805f9b34fb")
    @JvmField
    val UUID_RX_SERVICE_SPG2: UUID = UUID.fromString("00007777-0000-1000-8000-00805f9b34fb")
    @JvmField
    val UUID_RX_CHAR_SPG2: UUID = UUID.fromString("00008877-0000-1000-8000-00805f9b34fb")

    // G6 系列产品 UUID
    @JvmField
    val UUID_SERVICE_G6: UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb")
    @JvmField
    val UUID_RX_CHAR_G6: UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb")
    @JvmField
    val UUID_NOTIFICATION_CHAR_G6: UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")

    // 遥控器 UUID
    @JvmField
    val UUID_SERVICE_REMOTE: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    @JvmField
    val UUID_RX_CHAR_REMOTE: UUID = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb")
    @JvmField
    val UUID_NOTIFICATION_CHAR_REMOTE: UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")

    // 默认 UUID
    @JvmField
    val UUID_SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
    @JvmField
    val UUID_RX_CHAR: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
    @JvmField
    val UUID_NOTIFICATION_CHAR: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")

    /**
     * 获取设备的 UUID 类型
     */
    private fun getProductUuidType(device: Device?): Int {
        // A plain Device, or null, yields null here, so the elvis below returns TYPE_DEFAULT.
        val bleDevice = device as? BleDevice
        return bleDevice?.product?.uuidType ?: TYPE_DEFAULT
    }

    /**
     * 获取通知 UUID
     */
    fun getNotificationUuid(device: Device?): UUID {
        return when (getProductUuidType(device)) {
            // For SPG2 the notification characteristic is the transmit one, UUID_TX_CHAR_SPG2,
            // which sits under UUID_TX_SERVICE_SPG2 as returned by getServiceUuid.
            TYPE_SPG2 -> UUID_TX_CHAR_SPG2
            TYPE_G6 -> UUID_NOTIFICATION_CHAR_G6
            TYPE_REMOTE -> UUID_NOTIFICATION_CHAR_REMOTE
            else -> UUID_NOTIFICATION_CHAR
        }
    }

    /**
     * 获取服务 UUID
     */
    fun getServiceUuid(device: Device?): UUID {
        return when (getProductUuidType(device)) {
            TYPE_SPG2 -> UUID_TX_SERVICE_SPG2
            TYPE_G6 -> UUID_SERVICE_G6
            TYPE_REMOTE -> UUID_SERVICE_REMOTE
            else -> UUID_SERVICE
        }
    }

    /**
     * 获取 RX 特征 UUID
     */
    fun getRxUuid(device: Device?): UUID {
        return when (getProductUuidType(device)) {
            TYPE_SPG2 -> UUID_RX_CHAR_SPG2
            TYPE_G6 -> UUID_RX_CHAR_G6
            TYPE_REMOTE -> UUID_RX_CHAR_REMOTE
            else -> UUID_RX_CHAR
        }
    }

    /**
     * 获取 RX 服务 UUID
     */
    fun getRxServiceUuid(device: Device?): UUID {
        return when (getProductUuidType(device)) {
            // Example: an SPG2 product gets the 00007777 service here while getServiceUuid returns
            // the 00006666 one, so RX characteristic lookups must pair with this service rather
            // than getServiceUuid.
            TYPE_SPG2 -> UUID_RX_SERVICE_SPG2
            TYPE_G6 -> UUID_SERVICE_G6
            TYPE_REMOTE -> UUID_SERVICE_REMOTE
            else -> UUID_SERVICE
        }
    }
}
