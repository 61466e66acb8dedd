/*
 * Sends raw bytes straight to a device's rx characteristic outside RequestQueue, so there is no
 * priority, timeout or resend; when the device has no connection, the data is dropped without
 * notice.
 */
package app.ble.request

import app.ble.core.BleUuids
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device

/**
 * 设备已连接时，通过其写特征写入数据。
 */
open class BleWriter {
    companion object {
        fun write( requestId: String, device: Device?, vararg data: Byte ) {
            val connection = Ble.getInstance().getConnection( device )
            if ( connection != null ) {

                connection.writeCharacteristic(
                    requestId,
                    BleUuids.getRxServiceUuid( device ),
                    BleUuids.getRxUuid( device ),
                    data
                )
            }
        }
    }
}
