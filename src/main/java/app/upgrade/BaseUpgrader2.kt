package app.upgrade

import com.telnevia.ble.callback.ProgressUpgradeCallback
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.upgrade.BleUpgrader
import java.util.UUID

/**
 * 蓝牙固件升级器基类：固件、分块尺寸、写入间隔与重发计数
 */
abstract class BaseUpgrader2(device: BleDevice, val firmware: Firmware) :
    BaseUpgrader<ProgressUpgradeCallback>(device), BleUpgrader {

    private var blockSize = getDefaultBlockSize()
    private var packageSize = 0
    private var writeDelayMillis = 0
    private var running = false
    var retryCount = 0

    override fun getBlockSize() = blockSize

    override fun setBlockSize(blockSize: Int) {
        this.blockSize = blockSize
    }

    override fun getPackageSize() = packageSize

    override fun setPackageSize(packageSize: Int) {
        this.packageSize = packageSize
    }

    override fun getWriteDelayMillis() = writeDelayMillis

    override fun setWriteDelayMillis(delayMillis: Int) {
        writeDelayMillis = delayMillis
    }

    override fun getRetransmissionCount() = retryCount

    /**
     * 连接设备时是否自动重连：升级中设备会重启，需要重连
     */
    fun connectCallback() = true

    /**
     * 准备升级：从头计收尾进度，此后直到成功或中止都算在升级中
     */
    fun prepare() {
        running = true
        finishingProgress = 0
    }

    fun isRunning() = running && state != 2 && state != 3

    override fun isUpgrading() = isRunning() || super.isUpgrading()

    /**
     * Progress goes out through the same task that reports it when the upgrade finishes.
     */
    fun notifyProgress() {
        onFinish()
    }

    override fun onStart() {
        startUpgrade()
    }

    override fun onFinish() {
        closeFirmware()
    }

    override fun onAbort() {
        closeFirmware()
    }

    override fun handleCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        onValueReceived(serviceUuid, characteristicUuid, value)
    }

    open fun startUpgrade() {
    }

    open fun closeFirmware() {
    }

    open fun scheduleNextBlock() {
    }

    open fun onValueReceived(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
    }
}
