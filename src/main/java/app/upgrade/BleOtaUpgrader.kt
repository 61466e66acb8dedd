/*
 * Runs a firmware upgrade over Bluetooth as a state machine on one service, which has three
 * characteristics: a command characteristic for control messages and device replies, a data
 * characteristic for firmware blocks, and a version characteristic. Library callbacks for this
 * device are handed as task objects to workerHandler. These tasks share and update state, offset,
 * stage and the open firmware reader. From readVersion the sequence is: read the version, send the
 * file size, request the download, stream 20-byte blocks one write acknowledgement at a time, then
 * send the CRC. A zero reply in state 16 means success. Every block or command arms
 * timeoutRunnable, and a device reply cancels it.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.upgrade.Upgrader
import com.snail.easyble.callback.CharacteristicReadCallback
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Connection
import com.snail.easyble.core.Device
import com.snail.easyble.core.Request
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID

/**
 * 蓝牙ota升级处理器
 */
class BleOtaUpgrader(
    device: BleDevice,
    firmware: Firmware
) : BaseUpgrader2(device, firmware) {

    /**
     * Each tag labels a request, so that write callbacks such as WriteResultTask can tell block
     * writes from command writes. The two helpers below need only a connection, not an upgrader
     * instance.
     */
    companion object {
        val serviceUuid: UUID = UUID.fromString("9e5d1e47-5c13-43a0-8635-82ad38a1386f")
        val commandUuid: UUID = UUID.fromString("e3dd50bf-f7a7-4e99-838e-570a086c666b")
        val dataUuid: UUID = UUID.fromString("92e86c7a-d961-4091-b74f-2409e72efe36")
        val verUuid: UUID = UUID.fromString("347f7608-2e2d-47eb-913b-75d4edc4de3b")
        const val READ_ABILITY_TAG = "BleOtaHwVm2_READ_BT_ABILITY"
        const val WRITE_CMD_TAG = "BleOtaHwVm2_WRITE_CMD"
        const val WRITE_BLOCK_TAG = "BleOtaHwVm2_WRITE_BLOCK"
        const val TOGGLE_NOTIFICATION_TAG = "BleOtaHwVm2_TOGGLE_NOTIFICATION"

        const val CMD_CRC_CHECK = 0x03

        const val STATE_IDLE = 0
        const val STATE_READING_VERSION = 1
        const val CODE_NO_RESPONSE = 2

        /**
         * True only when the connection is non-null and has verUuid under serviceUuid.
         */
        fun hasAbilityCharacteristic(connection: Connection?): Boolean {
            return connection?.getCharacteristic(
                serviceUuid,
                verUuid
            ) != null
        }

        /**
         * Does nothing when connection is null. The result goes to the given callback, not to
         * onCharacteristicRead here.
         */
        fun readAbility(connection: Connection?, callback: CharacteristicReadCallback) {
            if (null != connection) {
                connection.readCharacteristic(
                    READ_ABILITY_TAG,
                    serviceUuid,
                    verUuid,
                    callback
                )
            }
        }
    }

    /**
     * Set by StartUpgradeTask, then used for firmwareSize and to open firmwareReader.
     */
    var firmwareFile: File? = null
    var connection: Connection? = null
    /**
     * Counts timeouts in a row: advanceStage increments it, and WriteResultTask resets it to 0 on
     * every acknowledged write.
     */
    var stage = 0
    /**
     * Opened when the device accepts the download request in state 15, and closed through
     * closeFirmware.
     */
    private var firmwareReader: RandomAccessFile? = null
    var crcCalculator: Crc32Calculator? = null
    /**
     * Bytes already read and written. The transfer ends once it reaches firmwareSize.
     */
    var offset: Int = 0
    var firmwareSize: Int = 0
    var blockCount: Int = 0
    var blockIndex: Int = 0
    /**
     * One shared instance, so a single removeCallbacks call cancels all of its pending posts.
     */
    val timeoutRunnable: Runnable = NoResponseTask(this)

    /**
     * Used both to cut the firmware into blocks and to compute blockCount.
     */
    override fun getDefaultBlockSize() = 20
    
    /**
     * Errors while closing are swallowed, so cleanup never throws.
     */
    override fun closeFirmware() {
        try {
            firmwareReader?.close()
        } catch (e: Exception) { }
    }

    override fun startUpgrade() {
        workerHandler?.post(StartUpgradeTask(this))
    }

    /**
     * Only posts ProgressNotifier to the main thread. The next block is sent by WriteResultTask
     * once the current write is acknowledged.
     */
    override fun scheduleNextBlock() {
        mainHandler.post(ProgressNotifier(this))
    }

    /**
     * Reads from other devices are dropped here. VersionReplyTask then checks the UUIDs and the
     * state.
     */
    override fun onCharacteristicRead(device: com.snail.easyble.core.Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        super.onCharacteristicRead(device, tag, serviceUuid, characteristicUuid, value)
        if (device == this.device) {
            workerHandler?.post(VersionReplyTask(
                this@BleOtaUpgrader, 
                serviceUuid, 
                characteristicUuid, 
                value
            ))
        }
    }

    override fun onCharacteristicWrite(device: com.snail.easyble.core.Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        super.onCharacteristicWrite(device, tag, serviceUuid, characteristicUuid, value)
        if (device == this.device) {
            workerHandler?.post(WriteResultTask(
                this@BleOtaUpgrader, 
                serviceUuid, 
                characteristicUuid,
                tag
            ))
        }
    }

    /**
     * Forwarded only while an upgrade is running and has not been canceled.
     */
    override fun onConnectionStateChanged(device: Device) {
        super.onConnectionStateChanged(device)
        if (device == this.device && !isCanceled() && isUpgrading()) {
            workerHandler?.post(ConnectionStateTask(this@BleOtaUpgrader, device))
        }
    }

    /**
     * Also forwarded only during an active, uncanceled upgrade.
     */
    override fun onNotificationChanged(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, descriptorUuid: UUID, isEnabled: Boolean) {
        super.onNotificationChanged(device, tag, serviceUuid, characteristicUuid, descriptorUuid, isEnabled)
        if (device == this.device && !isCanceled() && isUpgrading()) {
            workerHandler?.post(NotificationToggleTask(
                this@BleOtaUpgrader,
                isEnabled,
                serviceUuid,
                characteristicUuid
            ))
        }
    }

    /**
     * Unlike the two callbacks above, failures are forwarded whatever the upgrade state. The
     * failed request's tag and payload are passed to OtaRetryTask.
     */
    override fun onRequestFailed(device: Device, tag: String, requestType: Request.RequestType, failType: Int, src: ByteArray?) {
        super.onRequestFailed(device, tag, requestType, failType, src)
        if (device == this.device) {
            workerHandler?.post(OtaRetryTask(this@BleOtaUpgrader, tag, src))
        }
    }

    /**
     * The first reply byte is a status: 0 advances the sequence 5 → 15 → 6 … 16, and any other
     * value fails the upgrade with that code. An empty array throws and is reported as a format
     * error.
     */
    override fun onValueReceived(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        if (serviceUuid == BleOtaUpgrader.serviceUuid && characteristicUuid == BleOtaUpgrader.commandUuid) {
            try {
                val ret = value[0]
                // Every reply on this characteristic cancels the pending timeout, including error
                // replies.
                workerHandler?.removeCallbacks(timeoutRunnable)
                if (ret.toInt() == 0) {
                    when (state) {
                        15 -> {
                            log(Log.INFO, "应答：收到请求下载固件")
                            state = 6
                            firmwareReader = RandomAccessFile(firmwareFile, "r")
                            offset = 0
                            crcCalculator = Crc32Calculator()
                            // Ceiling division: firmwareSize 45 gives 45 / 20 = 2, plus 1 for the
                            // 5-byte remainder, so 3 blocks.
                            blockCount = firmwareSize / getDefaultBlockSize() + if (firmwareSize % getDefaultBlockSize() == 0) 0 else 1
                            sendNextBlock()
                        }
                        16 -> {
                            log(Log.INFO, "应答：CRC校验通过，升级成功")
                            succeed()
                        }
                        5 -> {
                            log(Log.INFO, "应答：收到文件大小")
                            state = 15
                            // State 15 is set before RequestFirmwareTask is posted, so the next
                            // zero reply starts the block transfer.
                            workerHandler?.postDelayed(RequestFirmwareTask(this@BleOtaUpgrader), 200L)
                        }
                    }
                } else {
                    failUpgrade(Upgrader.FAIL_TYPE_UNKNOWN_ERROR, "错误码：$ret")
                }
            } catch (e: Exception) {
                failUpgrade(Upgrader.FAIL_TYPE_UNKNOWN_ERROR, "设备应答数据格式错误")
            }
        }
    }

    /**
     * Reads the next chunk from the reader's current position, adds it to the checksum and writes
     * it. For 45 bytes the chunks are 20, 20 and 5, and the last one is logged with blockIndex
     * equal to blockCount.
     */
    internal fun sendNextBlock() {
        try {
            var len: Int
            // The comparison is strict, so a remainder of exactly 20 bytes is sent through the
            // final-block branch.
            if (firmwareSize - offset > getDefaultBlockSize()) {
                blockIndex = offset / getDefaultBlockSize()
                len = getDefaultBlockSize()
            } else {
                blockIndex = blockCount
                len = firmwareSize - offset
            }
            log(Log.DEBUG, "发送第${blockIndex}块固件数据")
            val block = ByteArray(len)
            firmwareReader!!.read(block)
            crcCalculator!!.update(block, len)
            offset += len
            writeBlock(block)
            scheduleNextBlock()
        } catch (e: Exception) {
            failUpgrade(Upgrader.FAIL_TYPE_UNKNOWN_ERROR, e.message.toString())
        }
    }

    /**
     * The timeout is armed before the write, so a missing connection still ends in NoResponseTask.
     */
    internal fun writeBlock(block: ByteArray) {
        val connection = Ble.instance.getConnection(device)
        workerHandler?.postDelayed(timeoutRunnable, requestTimeoutMillis.toLong())
        if (null != connection) {
            connection.writeCharacteristic(
                WRITE_BLOCK_TAG,
                serviceUuid,
                dataUuid,
                block
            )
        }
    }

    /**
     * 命令字节后按小端序附加参数（Short两字节，Int四字节）
     */
    fun sendCommand(cmd: Int, params: Number?) {
        workerHandler?.postDelayed(timeoutRunnable, requestTimeoutMillis.toLong())
        // A Short gives 3 bytes and an Int gives 5. For example, cmd 0x03 with 0x12345678 gives 03
        // 78 56 34 12. Null or any other Number type sends only the command byte.
        if (params is Short) {
            writeCommand(byteArrayOf(
                cmd.toByte(), 
                params.toInt().and(0xff).toByte(),
                params.toInt().shr(8).and(0xff).toByte()
            ))
        } else if (params is Int) {
            writeCommand(byteArrayOf(
                cmd.toByte(), 
                params.and(0xff).toByte(),
                params.shr(8).and(0xff).toByte(),
                params.shr(16).and(0xff).toByte(),
                params.shr(24).and(0xff).toByte()
            ))
        } else {
            writeCommand(byteArrayOf(cmd.toByte()))
        }
    }

    /**
     * Nothing is written when the device has no connection, but the timeout is still armed.
     */
    internal fun writeCommand(command: ByteArray) {
        workerHandler?.postDelayed(timeoutRunnable, requestTimeoutMillis.toLong())
        val connection = Ble.instance.getConnection(device)
        if (null != connection) {
            connection.writeCharacteristic(
                WRITE_CMD_TAG,
                serviceUuid,
                commandUuid,
                command
            )
        }
    }

    /**
     * 累计无响应次数，超过5次判定设备无响应
     */
    internal fun advanceStage(): Boolean {
        // Starting from 0, the first five calls return true and the sixth fails the upgrade with
        // CODE_NO_RESPONSE.
        stage++
        if (stage > 5) {
            failUpgrade(CODE_NO_RESPONSE, "设备无响应")
            return false
        }
        return true
    }

    internal fun readVersion() {
        // Setting this state is what lets VersionReplyTask accept the verUuid read that follows.
        state = STATE_READING_VERSION
        BleManager.instance.getCommunicator(device).toggleNormalNotification(false)
        log(Log.DEBUG, "读取版本信息")
        connection?.readCharacteristic(
            READ_ABILITY_TAG,
            serviceUuid,
            verUuid
        )
        // TaskStartNotifier is posted right away, without waiting for the read result.
        mainHandler.post(TaskStartNotifier(this))
    }
}
