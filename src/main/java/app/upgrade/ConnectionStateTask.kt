package app.upgrade

import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device

/**
 * 升级中连接状态变化：连上并发现服务后，与已连接时一样先开启命令通知，从通知回调继续升级
 */
internal class ConnectionStateTask(private val upgrader: BleOtaUpgrader, private val device: Device) : Runnable {
    override fun run() {
        if (device.connectionState == 5 && upgrader.state == 0) {
            upgrader.connection = Ble.instance.getConnection(upgrader.device)
            upgrader.connection?.enableNotification(
                BleOtaUpgrader.TOGGLE_NOTIFICATION_TAG,
                BleOtaUpgrader.serviceUuid,
                BleOtaUpgrader.commandUuid
            )
        }
    }
}
