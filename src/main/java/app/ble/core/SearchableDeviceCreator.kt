/*
 * Decides during scanning whether a Bluetooth device becomes a BleDevice, keeping it only when the
 * product configuration marks its name searchable.
 */
package app.ble.core

import android.bluetooth.BluetoothDevice

import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.snail.easyble.core.Device
import com.snail.easyble.core.IDeviceCreator

import java.nio.ByteBuffer

import kotlin.text.Charsets

/**
 * 蓝牙设备创建器
 * 根据设备是否可搜索决定是否创建 Device 对象
 */
class FyDeviceCreator : IDeviceCreator {

    /**
     * 检查设备是否可搜索
     * 从产品列表中根据设备名称匹配产品配置，决定是否可搜索
     */
    private fun isSearchable(device: BleDevice): Boolean {
        return BleManager.instance.productConfig?.findProduct(device.name)?.searchable ?: false
    }

    override fun valueOf(device: BluetoothDevice, scanRecord: ByteArray?): Device? {
        val name = parseName(scanRecord)
        val bleDevice = BleDevice(device)
        // Tries the name BleDevice starts with first; if that fails, it retries with the name
        // parsed from the advertisement before rejecting the device.
        if (!isSearchable(bleDevice)) {
            bleDevice.name = name
            if (!isSearchable(bleDevice)) {
                return null
            }
        }
        return bleDevice
    }

    /**
     * 从广播记录中解析设备名称
     * 广播记录格式: [长度][类型][数据]，类型9表示完整本地名称
     */
    private fun parseName(scanRecord: ByteArray?): String {
        if (scanRecord == null) return ""
        try {
            val buf = ByteBuffer.wrap(scanRecord)
            while (true) {
                if (buf.remaining() == 0) return ""
                // Example: bytes 05 09 61 62 63 64 give length 5, type 9 and four data bytes,
                // returning "abcd".
                val partLength = buf.get().toInt() and 255
                if (buf.remaining() == 0) return ""

                val type = buf.get().toInt() and 255
                val dataLength = partLength - 1
                // A length of zero or one, or a record ending after the type byte, ends parsing
                // with an empty name; a length past the buffer throws, and the catch returns
                // empty.
                if (buf.remaining() == 0 || partLength < 2) return ""

                val data = ByteArray(dataLength)
                buf.get(data)
                if (type == 9) {
                    return String(data, Charsets.UTF_8).trim()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
