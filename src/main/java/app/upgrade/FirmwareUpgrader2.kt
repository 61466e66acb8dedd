/*
 * Reads a firmware file into one byte array, computes a layered SHA-256 over it, and sends it to a
 * BLE device one encrypted block at a time, each block waiting for the device's acknowledgement.
 * splitIntoBlocks cuts the data into indexed packets and, in states 0, 2 or 3, sends the start
 * command or connects first. Replies go through packetParser into ResponseListener. A start
 * acknowledgement leads to sendBlock(0), and each block acknowledgement sends the next block until
 * the finish command is due. The finish result ends the upgrade or waits for a completion
 * broadcast. The integer state (1 start, 6 sending, 11 finishing) and the counters are shared with
 * the posted timeout and retry tasks, which run on workerHandler.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.upgrade.Upgrader
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.easyble.core.Request
import com.snail.easyble.util.BleUtils
import app.ble.control.CmdFrameParser
import app.ble.control.Packet
import app.ble.control.ResultParser
import app.ble.core.PacketConstants.PacketBytes
import app.ble.core.ProtocolUtils
import app.ble.request.BleWriter
import app.ble.request.CommandSender
import java.io.RandomAccessFile
import java.util.UUID

/**
 * 固件升级程序
 * 分块发送，每块发送后有 MCU 回复。有回复前不执行下一块发送操作
 */
class FirmwareUpgrader2(
    device: BleDevice,
    firmware: Firmware
) : BaseUpgrader2(device, firmware) {

    /** 当前发送的块索引 */
    var currentBlock: Int = 0

    /** 发送块 ACK 重试次数 */
    private var ackRetryCount: Int = 0

    /** 响应发送请求重试次数 */
    private var responseRetryCount: Int = 0

    /** 透传通道回复结果解析器 */
    private val packetParser: CmdFrameParser by lazy {
        // Created on first use; ResponseListener is an inner class, so replies read and change
        // this upgrader's state, counters and blocks directly.
        CmdFrameParser().apply {
            // 添加设备回复监听
            callback = ResponseListener()
        }
    }

    /** 固件数据块 */
    val blocks: ArrayList<ByteArray> = arrayListOf()

    /** 固件块总数 */
    var blockCount: Int = 0

    /** 固件数据总长度 */
    private var totalLength: Int = 0

    /** 固件加密密码 */
    private val cipherKey: ByteArray

    /** 固件 SHA 哈希值 */
    private var hash: ByteArray = ByteArray(32)

    /** 日志中固件编号所用的字母 */
    private val alphabet: CharArray = charArrayOf('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
        'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z')

    /** 指令分包工具 */
    private val packetBuilder: CommandSender by lazy { CommandSender() }

    /** 开始升级指令超时任务 */
    private val startTimeoutTask: ResponseTimeoutTask2 by lazy { ResponseTimeoutTask2(this) }

    /** 块重发任务 */
    val resendTask: BlockSendRetryTask by lazy { BlockSendRetryTask(this) }

    /** 单个块升级超时任务 */
    val blockTimeoutTask: BlockResponseTimeoutTask by lazy { BlockResponseTimeoutTask(this) }

    /** 结束升级指令超时任务 */
    private val commandTimeoutTask: AllFirmwareTimeoutTask by lazy { AllFirmwareTimeoutTask(this) }

    /** 升级完成广播超时任务 */
    private val finishTimeoutTask: BroadcastTimeoutTask by lazy { BroadcastTimeoutTask(this) }

    /**
     * Key passed to buildPacket for every command, block and hash packet built in this class.
     * REMOTE firmware uses packetSub4 and all other types use packetSub3.
     */
    init {
        cipherKey = when (firmware.type == Firmware.Type.REMOTE) {
            true -> PacketBytes.packetSub4
            else -> PacketBytes.packetSub3
        }

        // 2000 ms is the delay for the start-command timeout. sendFinishCommand raises this value
        // to at least 5000 ms for its own timeout.
        requestTimeoutMillis = 2000
    }

    /** 开始升级 */
    override fun onStart() {
        // Header reading runs on the worker thread; if workerHandler is null, nothing is posted
        // and the upgrade never begins.
        workerHandler?.post(FirmwareHeaderReadTask(this))
    }

    /** 重写单个块尺寸 */
    override fun getDefaultBlockSize(): Int = 128

    /** 重置所有状态 */
    override fun resetState() {
        // The base reset runs first, then this class's counters and block list. splitIntoBlocks
        // adds to blockCount, so both must start from zero for blockCount to equal blocks.size.
        super.resetState()

        currentBlock = 0
        ackRetryCount = 0
        blockCount = 0
        totalLength = 0
        blocks.clear()
    }

    /** 升级结束的清理工作 */
    override fun onFinish() {
        // Progress reporting is posted to the main thread rather than run on the calling thread.
        mainHandler.post(ProgressReporter(this))
    }

    /** 读取固件头数据 */
    internal fun checkFirmwareHeader(headerVersion: Int, typeValue: Int): Boolean {
        // Accepts only header versions 0xF1 and 0xFE. Any other value fails with code 6 and a
        // two-digit hex in the message, e.g. 10 gives "a", padded to "0a".
        when (headerVersion) {
            0xF1 -> log(Log.DEBUG, "固件信息头版本：2.0")
            0xFE -> log(Log.DEBUG, "固件信息头版本：1.0")
            else -> {
                val hex: String = headerVersion.toString(16)
                val str: String = if (hex.length < 2) "0" else ""
                // Only a single digit gets padded, because hex has length 1 only for values below
                // 16.
                failUpgrade(6, "无法识别固件信息头：$str$hex")
                return false
            }
        }

        // 校验固件类型
        Firmware.Type.values().forEach {
            // The type is accepted at its first match among Firmware.Type values. If no value
            // matches, the loop ends and the check fails with code 6.
            if (it.value == typeValue) {
                log(Log.DEBUG, "固件类型：${it.description}")
                return true
            }
        }
        failUpgrade(6, "无法识别固件类型：$typeValue")

        return false
    }

    /** 读取多固件的分页数据 */
    internal fun readPagedFirmware(raf: RandomAccessFile): ByteArray? {
        // File layout as read here: 2 CRC bytes, then a firmware count at offset 2, then a header
        // of 4 + 2*count + 1 bytes, e.g. count 3 gives 11 bytes. dataList keeps that header, and
        // the pages of each needed firmware are appended after it.
        val dataList: ArrayList<Byte> = arrayListOf()

        // 读取“固件文件 CRC16 校验码”两位
        val crc: Int = ProtocolUtils.bytesToInt(false,
            raf.readByte(), raf.readByte()) and 0xFFFF

        // 读取固件数量
        val firmwareCount: Int = raf.read()

        // 回到数据头
        raf.seek(0)

        // 读入数据头和固件数据长度
        val headerSize: Int = 4 + firmwareCount * 2 + 1
        val headerBuffer = ByteArray(headerSize)
        raf.read(headerBuffer)
        // This copy of the header is the one readPageData edits, zeroing the page counts of
        // skipped firmware; the file itself is never changed.
        dataList.addAll(headerBuffer.asIterable())
        log(Log.DEBUG, "固件数：${firmwareCount}, CRC：${crc}")

        // 跳过头部的 4 个字节，计算其后全部数据的 CRC
        raf.seek(4)
        // The CRC covers everything after the first 4 bytes, e.g. a 4100-byte file checks 4096
        // bytes.
        val firmwareSize: Int = (raf.length() - 4).toInt()
        val bytes = ByteArray(firmwareSize)
        raf.read(bytes)
        // 计算 CRC16
        val realCrc: Int = ProtocolUtils.crc16Xmodem(bytes)
        // On mismatch the upgrade fails as invalid firmware and null is returned, so no blocks can
        // be built.
        if (crc != realCrc) {
            failUpgrade(Upgrader.FAIL_TYPE_FIRMWARE_INVALID, "固件CRC检验失败！APP计算的CRC：${realCrc}")
            return null
        }

        // 跳转到文件头之后
        val headerLength = dataList.size
        // The CRC read left the pointer at end of file, so it is moved back to just past the
        // header, where the page data starts.
        raf.seek(headerLength.toLong())

        // 读取每块固件的数据和长度
        var msg = "需要升级的固件："
        (0 until firmwareCount).forEach {
            // Page counts of firmware n sit at header offsets 5+2n and 6+2n, e.g. firmware 2 uses
            // offsets 9 and 10.
            val nSize = it * 2 + 5
            val nLength = readPageData(false, raf, dataList,
                firmware.isNeedUpgrade(it), nSize, nSize + 1)
            // The first 26 firmwares are labelled A to Z in the log; any further ones keep their
            // numeric index.
            var strIndex = it.toString()
            if (it < alphabet.size) {
                strIndex = alphabet[it].toString()
            }
            msg += "[${strIndex}:${nLength}页] "
        }
        log(Log.DEBUG, msg)

        // Header plus the pages of each needed firmware, in file order. The hash covers only the
        // part after the header.
        val array = dataList.toByteArray()

        // 对头部之后的全部数据计算哈希
        encodeFirmwareData(array.copyOfRange(headerLength, array.size))

        return array
    }

    /** 读取云台数据 */
    internal fun readFirmwareFile(raf: RandomAccessFile): ByteArray {
        // GIMBAL files have an 8-byte header with page counts for boards A, B and C at offsets
        // 2-3, 4-5 and 6-7. Every other type is read whole and padded to a multiple of 1024 bytes.
        val array = when (firmware.type == Firmware.Type.GIMBAL) {
            true -> {
                val dataList: ArrayList<Byte> = arrayListOf()

                // 读入固件头
                val header = ByteArray(8)
                raf.read(header)
                dataList.addAll(header.asIterable())
                // 读取每块固件的数据和长度
                val aLength = readPageData(true, raf, dataList, firmware.isNeedUpgrade(0), 2, 3)
                val bLength = readPageData(true, raf, dataList, firmware.isNeedUpgrade(1), 4, 5)
                val cLength = readPageData(true, raf, dataList, firmware.isNeedUpgrade(2), 6, 7)

                log(Log.DEBUG, "需要升级的板：" +
                        (if (firmware.isNeedUpgrade(0)) "[A:${aLength}页] " else "") +
                        (if (firmware.isNeedUpgrade(1)) "[B:${bLength}页] " else "") +
                        (if (firmware.isNeedUpgrade(2)) "[C:${cLength}页]" else ""))
                val gimbalArray = dataList.toByteArray()

                // 对头部之后的全部数据计算哈希
                encodeFirmwareData(gimbalArray.copyOfRange(header.size, gimbalArray.size))

                gimbalArray
            }
            else -> {
                // 新建一个按 1K 数据补齐的数组
                val sizeHex: Long = (raf.length() - 2) / 1024 + when ((raf.length() - 2) % 1024 != 0L) {
                    true -> 1
                    else -> 0
                }
                val bytes = ByteArray((sizeHex * 1024).toInt())
                // 读入实际固件内容
                val readSize: Int = raf.read(bytes)
                // 数据不足的部分填入 FF
                if (readSize < bytes.size) {
                    for (i in readSize until bytes.size) {
                        bytes[i] = 0xFF.toByte()
                    }
                }

                // 对所有数据计算哈希
                encodeFirmwareData(bytes)

                bytes
            }
        }

        // 关闭文件
        raf.close()

        // The file is closed on both paths before the data is returned.
        return array
    }

    /** 读取指定固件的页数据，返回页数 */
    private fun readPageData(forceReadAll: Boolean, raf: RandomAccessFile, dataList: ArrayList<Byte>,
                             isNeedUpgrade: Boolean, indexL: Int, indexH: Int): Int {
        // 读取固件页数
        val size: Int = ProtocolUtils.bytesToInt(false,
            dataList[indexL], dataList[indexH])

        // size is the page count from the header copy in dataList, and each page is 1024 bytes.
        if (isNeedUpgrade) {
            // 这一块有固件需要升级，读入
            val nBytes = ByteArray(1024 * size)
            // 全部写入 FF
            for (i in nBytes.indices) {
                nBytes[i] = 0xFF.toByte()
            }
            // 读入固件数据
            val readSize: Int = raf.read(nBytes)
            // Without forceReadAll, a short read keeps only the bytes actually read. A full read,
            // or a read of 0 or -1 bytes, appends the whole 0xFF-filled buffer.
            when {
                // 读入成功但不足请求长度，且不是强制全部拷贝
                readSize > 0 && readSize < nBytes.size && !forceReadAll -> {
                    val rb = nBytes.copyOfRange(0, readSize)
                    // 实际读入的取出来
                    dataList.addAll(rb.asIterable())
                }
                else -> {
                    // 全部拷贝
                    dataList.addAll(nBytes.asIterable())
                }
            }
        } else {
            // 这一页不需要升级，页数清零
            dataList[indexL] = 0x00
            // Zeroing both page-count bytes in the header copy marks this firmware as having no
            // pages in the data sent to the device.
            dataList[indexH] = 0x00
            // 跳过此固件
            val nOffset = raf.filePointer + size * 1024
            raf.seek(nOffset)
        }

        // Returns the page count from the header even when the firmware was skipped and its count
        // zeroed.
        return size
    }

    /** 计算固件数据的分级 SHA256 */
    private fun encodeFirmwareData(data: ByteArray) {
        // Three-level hash. First, SHA-256 of each 1024-byte chunk, with the last chunk possibly
        // shorter. Second, SHA-256 of each group of 10 chunk hashes. Third, SHA-256 of the
        // concatenated group hashes. For example, 25 KiB gives 25 chunk hashes, groups of 10, 10
        // and 5, then a final hash over 96 bytes.
        val allList: MutableList<ByteArray> = arrayListOf()

        // 所有固件每隔 1K 做一次 SHA256
        for (i in data.indices step 1024) {
            if (i + 1024 > data.size) {
                // 最后一部分可能不足1K
                allList.add(ProtocolUtils.sha256(data.copyOfRange(i, data.size)))
            } else {
                allList.add(ProtocolUtils.sha256(data.copyOfRange(i, i + 1024)))
            }
        }

        val allList2: MutableList<ByteArray> = arrayListOf()
        val list2: ArrayList<Byte> = arrayListOf()
        allList.forEachIndexed { index, bytes ->
            // 每 10 个哈希再做一次 SHA256
            if (index > 0 && index % 10 == 0) {
                allList2.add(ProtocolUtils.sha256(list2.toByteArray()))
                list2.clear()
            }
            list2.addAll(bytes.asIterable())
            // 最后一部分可能不足单位
            if (index == allList.size - 1) {
                allList2.add(ProtocolUtils.sha256(list2.toByteArray()))
            }
        }

        list2.clear()
        allList2.forEach {
            list2.addAll(it.asIterable())
        }

        // 记住最终的哈希
        hash = ProtocolUtils.sha256(list2.toByteArray())
    }

    /** 处理设备发过来的消息 */
    override fun handleCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        // Raw notification bytes go to the parser, which reports parsed frames to
        // ResponseListener.
        packetParser.parse(value)
    }

    /** 写入特征值完成 */
    override fun onCharacteristicWrite(device: Device, tag: String, serviceUuid: UUID,
                                       characteristicUuid: UUID, value: ByteArray) {
        super.onCharacteristicWrite(device, tag, serviceUuid, characteristicUuid, value)
        // Callbacks for other devices are ignored. The write tag, such as "SendBlock_3" from
        // buildBlockTag, lets BlockSentAckTask tell which request completed.
        if (this.device == device) {
            workerHandler?.post(BlockSentAckTask(this, tag))
        }
    }

    /** 通知开关状态变化 */
    override fun onNotificationChanged(device: Device, tag: String, serviceUuid: UUID,
                                       characteristicUuid: UUID, descriptorUuid: UUID, isEnabled: Boolean) {
        super.onNotificationChanged(device, tag, serviceUuid, characteristicUuid, descriptorUuid, isEnabled)
        if (isEnabled && this.device == device) {
            // Only enabling notifications on this upgrader's device triggers a state check on the
            // worker thread.
            workerHandler?.post(StateRetryCheck(this))
        }
    }

    /** 请求失败 */
    override fun onRequestFailed(device: Device, tag: String, requestType: Request.RequestType,
                                 failType: Int, src: ByteArray?) {
        super.onRequestFailed(device, tag, requestType, failType, src)
        if (this.device == device) {
            // Failed requests of this device are handed to BlockAckTask along with their tag.
            workerHandler?.post(BlockAckTask(this, tag))
        }
    }

    /** 读取固件数据并分块 */
    internal fun splitIntoBlocks(bytes: ByteArray) {
        // 记录固件数据总长度
        totalLength = bytes.size

        // 固件块数计算
        val goal: Int = bytes.size / getBlockSize() + when (
            bytes.size % getBlockSize() == 0
        ) {
            // Rounds up the block count. For example, 300 bytes with 128-byte blocks gives 2 + 1 =
            // 3 blocks covering bytes 0-127, 128-255 and 256-299.
            true -> 0
            else -> 1
        }

        // 将固件分包
        for (i in 0 until goal) {
            // 加上块索引
            val indexData: ByteArray = ProtocolUtils.longToBytes(false, i.toLong(), 2)
            // 取出每块固件数据
            var size = getBlockSize() * i + getBlockSize()
            // Clamps the end of the last block to the data size.
            if (size > bytes.size) {
                size = bytes.size
            }
            val temp: ByteArray = bytes.copyOfRange(getBlockSize() * i, size)

            // 合并每一块数据
            val raw: ByteArray = indexData.copyOf(indexData.size + temp.size)
            // Block payload is a 2-byte block index followed by the block's data.
            System.arraycopy(temp, 0, raw, indexData.size, temp.size)
            // Each block is wrapped with command 0x11, the same sub-command ResponseListener reads
            // as a block acknowledgement.
            val packet: ByteArray = packetBuilder.buildPacket(
                cipherKey, 0x01, 0x11, 0x00, *raw)
            blocks.add(packet)
        }

        // 增加块总数，准备发给设备
        blockCount += blocks.size

        // The start command or connection happens only in states 0, 2 and 3; in any other state
        // the blocks are built and nothing is sent.
        when (state) {
            0, 3, 2 -> {
                // 发送准备升级的指令
                prepare()

                // 判断是否已经连上了，没连上需要连接上
                when (Ble.instance.getConnectionState(device) == 5) {
                    // Connection state 5 sends the start command at once; any other state connects
                    // first with connectCallback.
                    true -> sendStartCommand()
                    else -> BleManager.instance.connect(device, connectCallback())
                }

                // 通知升级准备
                mainHandler.post(PrepareAndStartNotifier(this))
            }
        }
    }

    /** 发送开始升级指令  */
    fun sendStartCommand() {
        // Sets state 1, which ResponseListener requires before it accepts a start reply. It also
        // schedules the start timeout, which is removed when that reply arrives.
        log(Log.DEBUG, "发送开始升级指令")
        // 记录当前状态
        state = 1
        // 计划超时任务
        workerHandler?.postDelayed(startTimeoutTask, requestTimeoutMillis.toLong())

        // 按 1K 计算需要发送的包数
        val nTotalPackets = totalLength
        // The frame count is in 1024-byte units, not blocks. For example, totalLength 3000 gives 2
        // with remainder 952, so 3.
        var sendCount = nTotalPackets / 1024
        if (nTotalPackets % 1024 != 0) {
            sendCount++
        }
        val frames: ByteArray = ProtocolUtils.longToBytes(false, sendCount.toLong(), 2)

        // 0x0010	发送开始升级命令
        val packet: ByteArray = packetBuilder.buildPacket(cipherKey, 0x01, 0x10, 0x00,
            firmware.type.value.toByte(), frames[0], frames[1])
        // Payload is the firmware type byte followed by the two frame-count bytes.
        BleWriter.write(ProtocolUtils.describeRequest(
            0x10, -1, 0x01),
            device, *packet)
    }

    /** 发送指定的固件块 */
    fun sendBlock(block: Int) {
        // 未连接的设备，不发送包传输命令
        if (!device.isConnected) {
            // Returns without failing and without scheduling a resend, so nothing more is sent
            // until another call.
            return
        }

        // 如果已取消，或所有块已发送完成，不再发送
        if (isCanceled() || block >= blockCount) {
            // A block index at or beyond blockCount ends the upgrade with code 9 instead of
            // reading outside blocks.
            failUpgrade(9, "升级已取消或固件为空或没有固件数据可发了")
            return
        }

        // 同一块说明当前是失败重发
        when (block == currentBlock) {
            // Sending the same index as currentBlock counts as a resend, tracked in progress. The
            // 15th consecutive resend fails the upgrade. Because currentBlock starts at 0, the
            // first send of block 0 also counts once.
            true -> {
                progress++
                // 检测是否超出次数限制
                if (progress >= 15) {
                    failUpgrade(Upgrader.FAIL_TYPE_NO_RESPONSE, "第${block}块连续重发次数超时限制")
                    return
                }
            }
            // 不同块，把计数清零
            else -> progress = 0
        }

        // Only one resend timer is pending at a time; it is removed here and re-posted after the
        // write.
        workerHandler?.removeCallbacks(resendTask)

        // 记录当前发送块
        state = 6
        // currentBlock is updated before the write so buildBlockTag names the block being sent.
        currentBlock = block
        log(Log.DEBUG, "发送第${block}块")
        val packet: ByteArray = blocks[block]

        // 发送块
        BleWriter.write(buildBlockTag(), device, *packet)

        // 开始发送的计时
        workerHandler?.postDelayed(resendTask, 1000L)
    }

    /** 构建块 TAG  */
    internal fun buildBlockTag(): String {
        // Tag format "SendBlock_<index>", e.g. "SendBlock_7", used as the write request tag.
        return "SendBlock_${currentBlock}"
    }

    /** 发送完成升级指令  */
    internal fun sendFinishCommand() {
        // 0x0013	发送结束升级命令
        state = 11

        // 超时任务，至少 5 秒
        var timeout: Long = requestTimeoutMillis.toLong()
        // The finish timeout is at least 5000 ms; with requestTimeoutMillis at 2000, it is 5000.
        if (timeout <= 5_000L) {
            timeout = 5_000L
        }
        workerHandler?.postDelayed(commandTimeoutTask, timeout)

        // Finish command 0x13 has no payload. Its reply is accepted only while state is 11.
        val packet: ByteArray = packetBuilder.buildPacket(cipherKey, 0x01, 0x13, 0x00)
        BleWriter.write(ProtocolUtils.describeRequest(
            0x13, -1, 0x01), device, *packet)
    }

    /** 记录错误并在次数未超限时重试  */
    internal fun logWithRetry(prefix: String, body: () -> Unit) {
        // The error is always logged; body runs only while the acknowledgement retry limit has not
        // been reached.
        log(Log.ERROR, prefix)
        // 检查次数是否超限
        if (allowAckRetry()) {
            body()
        }
    }

    /** 判断是否达到重发次数限制  */
    private fun allowAckRetry(): Boolean {
        // Each call counts one attempt. With a limit of 5, calls 1 to 4 allow a retry, and the 5th
        // fails the upgrade and returns false.
        ackRetryCount++
        if (ackRetryCount >= MAX_ACK_RETRIES) {
            // 达到最大发送次数
            failUpgrade(Upgrader.FAIL_TYPE_NO_RESPONSE, "应答超时达到次数限制")
        }
        // ackRetryCount is reset only by resetState and by a successful start reply.
        return ackRetryCount < MAX_ACK_RETRIES
    }

    /** 判断是否达到重发次数限制  */
    private fun allowResponseRetry(): Boolean {
        // With a limit of 4, the start command is resent at most 3 times before failing with code
        // 17.
        responseRetryCount++
        if (responseRetryCount >= 4) {
            // 达到最大发送次数
            failUpgrade(17, "应答超时达到次数限制")
        }
        return responseRetryCount < 4
    }

    /** 处理设备的回复  */
    private inner class ResponseListener : ResultParser.ResultListener<Packet> {

        /**
         * Cases that end with return handle the reply fully. Only a successful start reply and a
         * non-final block acknowledgement reach sendBlock at the end.
         */
        override fun onSuccess(df: Packet) {
            try {
                var nextBlockIndex = 0
                when (df.subCommand.toInt()) {
                    0x0010 -> {
                        log(Log.INFO, "应答：开始升级，code=${df.payload[0]}")
                        // Start replies outside state 1, such as late duplicates, are dropped.
                        if (1 != state) {
                            // 不是从开始升级的指令
                            return
                        }

                        // 移除之前的超时检测任务
                        workerHandler?.removeCallbacks(startTimeoutTask)

                        // 比较回复 code 码，非 0 则重试
                        if (df.payload[0] == 0x00.toByte()) {
                            // 该状态初始化应答重试计数，后面发送块的时候需要
                            ackRetryCount = 0
                        } else {
                            // 继续重试
                            if (allowResponseRetry()) {
                                // A non-zero start code resends the start command, which schedules
                                // a new timeout.
                                sendStartCommand()
                            }
                            return
                        }
                    }
                    // The block timeout is removed on every block acknowledgement. The resend
                    // timer is cleared later by sendBlock or sendFinishCommand.
                    0x0011 -> {
                        workerHandler?.removeCallbacks(blockTimeoutTask)
                        // 先检查一遍是哪一块成功了
                        val successIndex: Int = ProtocolUtils.bytesToInt(false,
                            df.payload[0], df.payload[1])
                        log(Log.INFO, "应答：成功接收第${successIndex}块")

                        // An acknowledgement for the last index moves on to the finish command.
                        // For example, with 3 blocks, index 2 finishes and index 1 sends block 2.
                        if (successIndex >= (blocks.size - 1)) {
                            // 最后一块数据已经发送成功了
                            // 发送结束升级指令
                            sendFinishCommand()
                            return
                        }

                        // 发送下一块
                        nextBlockIndex = successIndex + 1
                    }
                    0x0013 -> {
                        log(Log.INFO, "应答：全部文件结束，code=${df.payload[0]}")
                        // Finish replies are acted on only in state 11, set by sendFinishCommand.
                        if (11 != state) {
                            // 不是从发送结束升级指令
                            return
                        }

                        // 移除之前的超时检测任务
                        workerHandler?.removeCallbacks(commandTimeoutTask)

                        // 对 SHA 检验结果进行判断
                        if (df.payload[0] == 0x00.toByte()) {
                            // 检验通过
                            // 如果是云台或者HUB，需要读取广播型消息来判定升级结果
                            if (firmware.type == Firmware.Type.GIMBAL || firmware.type == Firmware.Type.USB_HUB) {
                                // 制造超时任务
                                scheduleFinishingProgress()
                                // 再加一个总超时
                                workerHandler?.postDelayed(
                                    finishTimeoutTask, finishingTimeoutMillis.toLong())
                                // GIMBAL and USB_HUB wait for the 0x3A broadcast under both the
                                // finishing progress and a total timeout.
                                return
                            }

                            // 其他类型直接完成，升级成功了
                            succeed()
                            return
                        }

                        // 检验不通过，重新发送结束升级指令
                        sendFinishCommand()
                        // A non-zero result resends the finish command with a fresh timeout, and
                        // nothing here limits how many times.
                        return
                    }
                    // The broadcast first cancels both finishing timers, then counts as success
                    // unless state is 2 or 3.
                    0x003A ->  {
                        // 接收到广播型消息
                        log(Log.INFO, "应答：升级完成广播")
                        // 取消所有的超时
                        cancelFinishingProgress()
                        workerHandler?.removeCallbacks(finishTimeoutTask)
                        if (2 == state || 3 == state) {
                            return
                        }
                        // 这里就可以认为是真正的升级完成了
                        succeed()
                        return
                    }
                    // Answers the device's query with the hash from encodeFirmwareData.
                    0x004E -> {
                        log(Log.INFO, "设备查询SHA256")
                        log(Log.DEBUG, "发送SHA256：${BleUtils.bytesToHexString(hash)}")
                        // 设备需要发送SHA校验值
                        packetBuilder.sendDeviceType4(device, cipherKey, 0x4E, *hash)
                        return
                    }
                    0x004F -> {
                        // Only payload code 0x01 is handled. Detail 0x03 fails with type 16, and
                        // any other detail fails with type 15 and the detail in the message.
                        when (df.payload[0].toInt()) {
                            0x01 -> {
                                // 升级失败
                                val errorCode: String
                                var errorType = 15
                                when (df.payload[1].toInt()) {
                                    0x03 -> {
                                        errorCode = "外设未连接"
                                        errorType = 16
                                    }
                                    else -> errorCode = "升级错误：${df.payload[1]}"
                                }

                                failUpgrade(errorType, errorCode)
                            }
                        }
                        return
                    }
                    else -> {
                        return
                    }
                }

                // 发送当前块
                sendBlock(nextBlockIndex)
            } catch (e: Exception) {
                // Any exception while handling a reply, such as a payload shorter than the bytes
                // read, is only logged, with no retry or failure.
                log(Log.ERROR, "解析异常: ${e.message}, 数据：${BleUtils.bytesToHexString(df.frame)}")
            }
        }

        override fun onError(error: String) {
            // Parser errors are only logged and do not change upgrade state.
            log(Log.ERROR, error)
        }

    }

    /**
     * Limit used by allowAckRetry.
     */
    companion object {

        /** 最多重试次数  */
        private const val MAX_ACK_RETRIES: Int = 5

    }

}
