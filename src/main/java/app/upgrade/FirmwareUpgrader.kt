/*
 * Drives a firmware upgrade over BLE as a state machine held in `state`: notification bytes pass
 * through a frame parser, and onResponse matches each reply by its first four bytes, cancels the
 * matching timeout and sends the next request. The flow goes from reboot (state 1) to
 * upgrade-start or firmware-size (state 5), then to per-chip page transfer. In that transfer each
 * page of mcuPages[mcuIndex] is cut into 16-byte blocks written one at a time (state 6), then
 * checked by CRC (state 7), with chip switching in between (state 8) and an optional SHA-256 check
 * at the end (state 16). All protocol work is posted to workerHandler and user notices go to
 * mainHandler. Every request arms a Runnable timeout that its reply removes; the timeouts share
 * requestRetries, while pages and blocks have their own resend limits of 15 and 30.
 */
package app.upgrade

import app.ble.control.RawFrameParser
import app.ble.core.ProtocolUtils
import app.ble.request.BleWriter
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.upgrade.Upgrader
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.easyble.core.Request
import com.snail.easyble.util.BleUtils
import java.util.UUID

class FirmwareUpgrader(device: BleDevice, firmware: Firmware) : BaseUpgrader2(device, firmware) {
    /**
     * Computed once from the product model; it decides whether sendSwitchChip writes anything and
     * whether verifyPage may drop the page number.
     */
    private val standardModel: Boolean = isStandardModel(device)
    /**
     * handleCharacteristic feeds every notification chunk into this parser; its callback is built
     * around this upgrader.
     */
    private val responseBuffer = RawFrameParser().apply {
        callback = UpgradeResultForwarder(this@FirmwareUpgrader)
    }

    init {
        // requestTimeoutMillis is the delay used by every request timeout below: reboot, size,
        // page check, chip switch, SHA and the final verify.
        setWriteDelayMillis(50)
        requestTimeoutMillis = 10000
    }

    /**
     * When true, chip 0 may be skipped in startFirstChip, the size timeout resends upgrade-start
     * instead of the size frame, nonstandard models get a page check without page number, and the
     * SHA input leaves out chip 0 if it was skipped.
     */
    var skipUnneeded = false// 跳过不需要的固件
    /**
     * Set when the reboot reply is "55 AA 00 AA"; it picks the targeted chip-switch frame and
     * decides whether reboot, size and switch timeouts retry or move on.
     */
    var hasTarget = false
    /**
     * Page of the current chip now being sent; sendPage sets it and advancePage moves it forward
     * by one.
     */
    var pageIndex = 0
    /**
     * Outer index is the chip (mcuIndex), inner index the page number; sendPage slices 1024 bytes
     * from each page, so every page must hold at least that many.
     */
    val mcuPages = arrayListOf<ArrayList<ByteArray>>()
    var mcuIndex = 0
    /**
     * Equals blockIndex right after a write; if sendNextBlock finds them still equal, nothing
     * advanced since that write and the call counts as a resend.
     */
    private var lastSentBlock = 0
    var blockIndex = 0
    private var blockRetryCount = 0
    private var requestRetries = 0
    /**
     * Copied into bytes 8 to 15 of the upgrade-start frame.
     */
    val deviceId = ByteArray(8)
    /**
     * The 64 blocks of 16 bytes cut from the current page; rebuilt on every sendPage.
     */
    val pageBlocks = arrayListOf<ByteArray>()
    /**
     * Chip code from the last targeted switch reply; a second reply with the same code is treated
     * as a duplicate and ignored.
     */
    private var lastChipCode = 0
    /**
     * Stays null until a "page written" reply for the last page of chip 0 carries the flag; only
     * true makes advancePage build and send a hash.
     */
    private var sha256Required: Boolean? = null
    /**
     * Hash of the ten-page hashes, built in advancePage and sent in three pieces by
     * sendSha256Pages.
     */
    private var finalSha256: ByteArray? = null

    override fun handleCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        // Every notification goes to the parser, whatever its service or characteristic UUID.
        responseBuffer.parse(value)
    }

    /**
     * Matches BLOCK_SIZE, which sendPage uses to cut pages.
     */
    override fun getDefaultBlockSize() = 16

    /**
     * hasTarget, skipUnneeded, sha256Required and finalSha256 keep their values across this reset;
     * mcuPages is emptied, so pages must be loaded again before sendPage can index them.
     */
    override fun resetState() {
        super.resetState()
        pageIndex = 0
        requestRetries = 0
        mcuIndex = 0
        lastSentBlock = 0
        blockIndex = 0
        blockRetryCount = 0
        lastChipCode = 0
        mcuPages.clear()
    }

    override fun onStart() {
        workerHandler?.post(UpgradeStartTask(this@FirmwareUpgrader))
    }

    override fun onFinish() {
        mainHandler.post(UpgradeProgressTask(this@FirmwareUpgrader))
    }

    override fun onCharacteristicWrite(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {
        super.onCharacteristicWrite(device, tag, serviceUuid, characteristicUuid, value)
        // Write results from other devices are dropped; for this device the tag and written bytes
        // go to the worker, where block progress is judged.
        if (this.device == device) {
            workerHandler?.post(BlockSentSuccessTask(this@FirmwareUpgrader, tag, value))
        }
    }

    override fun onNotificationChanged(
        device: Device,
        tag: String,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        descriptorUuid: UUID,
        isEnabled: Boolean
    ) {
        super.onNotificationChanged(
            device,
            tag,
            serviceUuid,
            characteristicUuid,
            descriptorUuid,
            isEnabled
        )
        // Only enabling notifications on this device starts state dispatch; disabling does nothing
        // here.
        if (isEnabled && this.device == device) {
            workerHandler?.post(StateDispatchTask(this@FirmwareUpgrader))
        }
    }

    override fun onRequestFailed(
        device: Device,
        tag: String,
        requestType: Request.RequestType,
        failType: Int,
        src: ByteArray?
    ) {
        super.onRequestFailed(device, tag, requestType, failType, src)
        if (this.device == device) {
            // Failed writes are passed on with their tag and source bytes so the worker can decide
            // what to resend.
            workerHandler?.post(BlockSentFailureTask(this@FirmwareUpgrader, tag, src))
        }
    }

    /**
     * Reports every reply to the logger before the cancel and length checks, so ignored frames
     * still show up in the log.
     */
    internal fun onResponse(data: ByteArray) {
        Ble.instance.logger.handleLog(
            2,
            "收到数据：${BleUtils.bytesToHexString(data)}",
            0,
            "FeiyuBleLib"
        )

        if (isCanceled()) return
        // Four bytes are needed to build the match key; longer reads of bytes 5 and 6 below may
        // still throw and end in the catch.
        if (data.size < 4) return
        // The hex string is trimmed so that, for example, bytes 55 AA 01 14 give exactly the key
        // "55 AA 01 14".
        val code = BleUtils.bytesToHexString(data.sliceArray(0..3)).trim { it <= ' ' }

        try {
            when (code) {
                "55 AA 00 00", "55 AA 00 AA" -> { // 重新上电
                    if (code == "55 AA 00 AA") hasTarget = true
                    requestRetries = 0
                    // Reboot frames are sent four times, so later copies of this reply arrive
                    // after state has moved on and are only logged.
                    if (1 == state) { // 重启动云台
                        log(4, "应答：云台重启成功指令，${if (hasTarget) "切板带目标" else "旧底层"}")
                        workerHandler?.removeCallbacks(rebootTimeout)
                        // Moves on to upgrade-start, which sets state 5 and arms
                        // firmwareSizeTimeout.
                        sendUpgradeStart()
                    } else {
                        log(4, "应答：云台重启成功指令。已处理，忽略")
                    }
                }

                "55 AA 01 03" -> upgradeSuccess()
                "55 AA 01 05" -> { // 发固件大小
                    // State becomes 9 and the post-version task runs 2 s later, which then starts
                    // the first chip.
                    if (5 == state) {
                        log(4, "应答：固件大小")
                        workerHandler?.removeCallbacks(firmwareSizeTimeout)
                        state = 9
                        workerHandler?.postDelayed(postVersionTask, 2000)
                    } else {
                        log(4, "应答：固件大小。已处理，忽略")
                    }
                }

                "55 AA 01 06" -> { // 请求发送第i页
                    // The requested page number sits in byte 5, so at least six bytes are needed.
                    if (data.size < 6) return
                    workerHandler?.removeCallbacks(pageRequestTimeout)
                    val value = data[5].toInt() and 0xFF
                    // Honoured only while blocks are going out (6) or a page check is pending (7);
                    // a page beyond the chip's range means the chip is done and the next one is
                    // switched to.
                    if (7 == state || 6 == state) {
                        log(5, "应答：请求发送第${value}页")
                        if (hasPage(value)) {
                            retryCount++
                            sendPage(value)
                            return
                        } else {
                            log(6, "请求发送的页码不存在")
                            mcuIndex++
                            sendSwitchChip()
                            return
                        }
                    }
                    log(5, "应答：请求发送第${value}页，状态不符，忽略")
                }
                "55 AA 01 13" -> { // 不可升级
                    if (5 == state) {
                        failUpgrade(Upgrader.FAIL_TYPE_UNSUPPORT_UPGRADE, "应答：不可升级")
                    }
                }
                "55 AA 01 14" -> { // 第i页写入成功
                    val page = data[5].toInt() and 0xFF
                    // Byte 4 is the parameter length; with two or more parameters and a reply for
                    // the last page of chip 0 (page 39 when chip 0 has 40 pages), byte 6 equal to
                    // 1 means a SHA-256 check is wanted.
                    if (data[4] >= 2 && mcuPages[0].size == (page + 1)) {
                        sha256Required = data[6].toInt() == 1
                    }
                    if (7 == state && data.size >= 6) {
                        var extraInfo = ""
                        if (sha256Required != null) {
                            extraInfo = if (sha256Required == true) "，需要sha256校验" else "，不需要sha256校验"
                        }

                        log(4, "应答：第${page}页写入成功$extraInfo")
                        workerHandler?.removeCallbacks(pageRequestTimeout)
                        // An older or unknown page sends the current page again: with pageIndex 5
                        // and a reply for page 3, advancePage(4) sets pageIndex back to 5 and
                        // calls sendPage(5).
                        if (page >= pageIndex && hasPage(page)) {
                            advancePage(page)
                        } else {
                            log(5, "应答写入成功的页不存在或小于当前页，重发当前页")
                            advancePage(pageIndex - 1)
                        }
                    } else {
                        log(4, "应答：第${page}页写入成功，状态不符，忽略")
                    }
                }

                "55 AA 01 08", "55 AA 01 16" -> {
                    upgradeSuccess()
                }

                "55 AA 01 04", "55 AA 01 15" -> {
                    // The device asks for the current page again; sendPage counts this toward its
                    // 15-attempt limit.
                    workerHandler?.removeCallbacks(pageRequestTimeout)
                    log(5, "应答：请求重发当前页")
                    retryCount++
                    sendPage(pageIndex)
                }

                "55 AA 00 03" -> {
                    // This reply form puts the page number in byte 6, not byte 5.
                    val page = data[6].toInt() and 0xFF
                    if (7 == state) {
                        log(4, "应答：第${page}页写入成功")
                        workerHandler?.removeCallbacks(pageRequestTimeout)
                        if (hasPage(page) && page >= pageIndex) {
                            advancePage(page)
                        } else {
                            log(5, "应答写入成功的页不存在或小于当前页，重发当前页")
                            advancePage(pageIndex - 1)
                        }
                    } else {
                        log(4, "应答：第${page}页写入成功，状态不符，忽略")
                    }
                }

                "55 AA 00 08" -> {
                    // Accepted only while a switch is pending and mcuIndex still names a chip.
                    if (8 == state && mcuIndex < mcuPages.size) {
                        workerHandler?.removeCallbacks(switchChipTimeout)
                        if (hasTarget) {
                            val chipCode = data[6].toInt() and 0xff

                            val chipName = chipCode.toString(16)
                            // A code equal to the last one handled means a repeated reply, so it
                            // is logged and nothing is sent.
                            if (lastChipCode != chipCode) {
                                lastChipCode = chipCode
                                log(4, "应答：切换芯片成功。目标：0x${chipName}")

                                // Uses the same table as sendSwitchChip, where chip 1 sends 0x42
                                // and chip 2 sends 0x43; any other code selects chip 0.
                                mcuIndex = when {
                                    chipCode == 0x43 -> 2
                                    chipCode == 0x42 -> 1
                                    else -> 0
                                }

                                when {
                                    // 不需要升级板2
                                    mcuIndex == 1 && !firmware.isNeedUpgrade(1) -> {
                                        // Chip 1 not needed: switch on to chip 2; chip 2 not
                                        // needed: the upgrade succeeds without sending its pages.
                                        mcuIndex++
                                        sendSwitchChip()
                                    }

                                    // 不需要升级板3
                                    mcuIndex == 2 && !firmware.isNeedUpgrade(2) -> {
                                        succeed()
                                    }

                                    else -> sendPage(0)
                                }
                            } else {
                                log(4, "应答：切换芯片成功。目标：0x${chipName}。已处理，忽略")
                            }
                        } else {
                            log(4, "应答：切换芯片成功")
                            // Without a target the reply carries no chip code, so mcuIndex stays
                            // as advanced before the switch and its page 0 is sent.
                            sendPage(0)
                        }
                    } else {
                        log(4, "应答：切换芯片成功。已处理，忽略")
                    }
                }

                "55 AA 01 07" -> { // 重发更换芯片
                    log(5, "应答：请求重发切换芯片")
                    workerHandler?.removeCallbacks(switchChipTimeout)
                    sendSwitchChip()
                }
                "55 AA 04 02" -> {
                    // SHA校验结果
                    val code = data[5]
                    // Byte 5 holds the result, 0x01 meaning a match; replies outside state 16 only
                    // cancel the timeout and are logged.
                    workerHandler?.removeCallbacks(sha256Timeout)
                    if (state == 16) {
                        if (code == 0x01.toByte()) {
                            log(4, "应答：SHA校验成功")
                            succeed()
                        } else {
                            failUpgrade(Upgrader.FAIL_TYPE_SHA_VERIFY_ERROR, "应答：SHA校验失败")
                        }
                    } else {
                        log(4, "应答：SHA校验结果，code = $code，状态不符，忽略")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as reading past a short frame, drops the frame and keeps the
            // upgrade running; the pending timeout still fires.
            log(6, "解析异常: $e, 数据：${BleUtils.bytesToHexString(data)}")
        }
    }

    private fun upgradeSuccess() {
        log(4, "应答：升级成功")
        // Clears every pending worker task, including timeouts and the queued repeat sends, before
        // reporting success; success is not reported in state 2 or 3.
        workerHandler?.removeCallbacksAndMessages(null)
        if (2 != state && 3 != state) {
            succeed()
        }
    }

    /////////////////////////////////////////// 部分指令 //////////////////////////////////////////

    private fun hasPage(page: Int) = mcuPages[mcuIndex].size > page && page >= 0

    /**
     * 开始升级第一个芯片，不需要升级时直接切换到下一个芯片
     */
    private fun startFirstChip() {
        // Chip 0 is skipped only when skipping is enabled and the firmware says it needs no
        // upgrade; mcuIndex then points at chip 1.
        if (skipUnneeded && !firmware.isNeedUpgrade(0)) {
            mcuIndex++
            sendSwitchChip()
        } else {
            sendPage(0)
        }
    }

    /**
     * 重启（指令）
     */
    private val rebootTimeout = Runnable {
        log(6, "云台重启成功指令应答超时")
        // With a target the reboot is resent within the retry limit; without one the upgrade
        // start goes out.
        if (!hasTarget) sendUpgradeStart() else if (checkRetryLimit("云台不应答云台重启成功指令")) sendReboot()
    }

    fun sendReboot() {
        // When hasTarget is false and any of the three chips is marked as not needing an upgrade,
        // the selection is replaced by upgrading all chips.
        if (!hasTarget && (!firmware.isNeedUpgrade(0) || !firmware.isNeedUpgrade(1) || !firmware.isNeedUpgrade(
                2
            ))
        ) {
            log(3, "老底层切板不带目标，不适合升级任意板，改为升级所有板")
            firmware.setToUpgradeAll()
        }
        log(3, "发送重启云台指令")
        // State 1 is the only state in which the reboot reply continues the flow.
        state = 1
        workerHandler?.postDelayed(rebootTimeout, requestTimeoutMillis.toLong())
        // With no parameters the frame is seven bytes: four header bytes, a zero length byte and
        // two CRC bytes.
        val data = buildFrame("55 AA 01 02")
        sendRepeated("55 AA 01 02", *data)
        mainHandler.post(UpgradeStartNotifier(this@FirmwareUpgrader))
    }

    /**
     * 发送第i页
     */
    private val pageRequestTimeout = Runnable {
        log(6, "请求发送页超时")
        // Counted as a retransmission; sendPage itself ends the upgrade after 15 tries of a page.
        retryCount++
        sendPage(pageIndex)
    }

    private fun sendPageRequest(vararg data: Byte) {
        // The page check is written once; if no reply comes, the timeout resends the whole page
        // rather than the check alone.
        workerHandler?.postDelayed(pageRequestTimeout, requestTimeoutMillis.toLong())
        sendCommand("55 AA 01 03", *data)
    }

    private val firmwareSizeTimeout = Runnable {
        // Without a target the size step is left and the chip switched; where the size step is
        // skipped the upgrade start is resent.
        if (!hasTarget) sendSwitchChip() else if (checkRetryLimit("发送固件大小超3次")) {
            if (skipUnneeded) sendUpgradeStart() else sendFirmwareSize()
        }
    }

    fun sendUpgradeStart() {
        log(3, "发送固件大小")
        state = 5
        // The 18-byte frame holds the four header bytes, 10 in byte 4, zeros in bytes 5 to 7,
        // deviceId in bytes 8 to 15 and the CRC in the last two bytes.
        val header = ProtocolUtils.parseHexBytes("55 AA 00 22", 4)
        val data = ByteArray(18)
        System.arraycopy(header, 0, data, 0, header.size)
        data[4] = 10
        System.arraycopy(deviceId, 0, data, 8, deviceId.size)
        // The CRC covers byte 2 up to the byte before the CRC, the same range buildFrame uses.
        val crc16 = computeCrc(data.copyOfRange(2, data.size - 2))
        val crc16Bytes = ProtocolUtils.longToBytes(false, crc16.toLong(), 2)
        data[data.size - 2] = crc16Bytes[0]
        data[data.size - 1] = crc16Bytes[1]
        workerHandler?.postDelayed(firmwareSizeTimeout, requestTimeoutMillis.toLong())
        sendRepeated("55 AA 00 22", *data)
    }

    fun sendFirmwareSize() {
        log(3, "发送固件大小：${mcuPages[0].size}页")
        state = 5
        workerHandler?.postDelayed(firmwareSizeTimeout, requestTimeoutMillis.toLong())

        // The page count of chip 0 goes out as one byte, so counts above 255 are cut to their low
        // eight bits; 100 is sent as the second parameter.
        val data = buildFrame("55 AA 01 12", mcuPages[0].size.toByte(), 100.toByte())
        sendRepeated("55 AA 01 12", *data)
        mainHandler.post(DelayedStartPoster(this@FirmwareUpgrader))
    }

    private fun advancePage(currPage: Int) {
        // Progress counts resends of a single page, so it starts over for each page that
        // advancePage handles.
        progress = 0
        // Only an acknowledgement for the last page of the current chip leads to a chip switch or
        // the end of the upgrade.
        if (currPage == (mcuPages[mcuIndex].size - 1)) {
            // 这页是本芯片的最后一页
            if (mcuIndex < mcuPages.size - 1) {
                // 切换下一个芯片
                mcuIndex++
                sendSwitchChip()
            } else {
                // 所有芯片升级完成
                if (sha256Required == true) {
                    // Each page of every written chip is hashed; the hashes are concatenated ten
                    // at a time, each group is hashed again, and the group hashes together are
                    // hashed once more. With 25 pages, groups 0-9, 10-19 and 20-24 give 96 bytes
                    // that make up the final hash.
                    val pages = ArrayList<ByteArray>()
                    for ((index, p) in mcuPages.withIndex()) {
                        // Only chips that were written take part in the hash (the first chip is
                        // always written when skipping is disabled), so the result must match the
                        // set of chips that were actually written.
                        if (index == 0 && (firmware.isNeedUpgrade(0) || !skipUnneeded)
                            || index == 1 && firmware.isNeedUpgrade(1)
                            || index == 2 && firmware.isNeedUpgrade(2)
                        ) {
                            p.forEach {
                                val sha256 = ProtocolUtils.sha256(it)
                                log(3, "1页sha256：${BleUtils.bytesToHexString(sha256)}")
                                pages.add(sha256)
                            }
                        }
                    }
                    val pages10 = ArrayList<ByteArray>()
                    val bytes10 = ArrayList<Byte>()
                    for ((index, it) in pages.withIndex()) {
                        // A group is flushed when the index reaches 10, 20 and so on, before that
                        // page is added; the last page also flushes, so a final short group is
                        // never lost.
                        if (index > 0 && index % 10 == 0) {
                            val sha256_10 = ProtocolUtils.sha256(bytes10.toByteArray())
                            log(3, "10页sha256：${BleUtils.bytesToHexString(sha256_10)}")
                            pages10.add(sha256_10)
                            bytes10.clear()
                        }
                        for (p in it) bytes10.add(p)
                        if (index == pages.size - 1) {
                            val sha256_10 = ProtocolUtils.sha256(bytes10.toByteArray())
                            log(3, "最后10页(可能不足)sha256：${BleUtils.bytesToHexString(sha256_10)}")
                            pages10.add(sha256_10)
                        }
                    }
                    bytes10.clear() // 复用，存生成的整体sha256
                    pages10.forEach {
                        for (b in it) bytes10.add(b)
                    }
                    val sha256_all = ProtocolUtils.sha256(bytes10.toByteArray())
                    finalSha256 = sha256_all // 最后需要发的sha256
                    log(3, "最终sha256：${BleUtils.bytesToHexString(sha256_all)}")
                    sendSha256Pages()
                } else {
                    // Without a SHA-256 check the device reports success on its own; when its word
                    // does not come, the last page was confirmed written and the timeout succeeds.
                    workerHandler?.postDelayed(verifyTimeout, requestTimeoutMillis.toLong())
                }
            }
        } else {
            // Since sendPage then sees page equal to pageIndex, the first send of the new page
            // sets progress to 1.
            pageIndex = currPage + 1
            sendPage(pageIndex)
        }
    }

    ////////////////////////////////////////// 各种发送命令 /////////////////////////////////////////

    fun sendPage(page: Int) {
        // Each send of the same page adds one; the fifteenth attempt ends the upgrade, except that
        // page 0 is skipped and page 1 sent instead.
        if (page == pageIndex) {
            progress++
            if (progress >= 15) {
                if (page != 0) {
                    failUpgrade(
                        2,
                        "第${mcuIndex}个固件第${pageIndex}页无法通过校验"
                    )
                    return
                } else {
                    // 第一页始终通过不了校验，跳过
                    sendPage(page + 1)
                    return
                }
            }
        } else {
            progress = 0
        }
        pageIndex = page
        pageBlocks.clear()
        val pageData = mcuPages[mcuIndex][pageIndex]
        // 1024 / 16 gives 64 blocks; bytes of a page beyond 1024 are never written as blocks.
        for (i in 0 until 1024 step BLOCK_SIZE) {
            pageBlocks.add(pageData.copyOfRange(i, i + BLOCK_SIZE))
        }
        // With both at 0, the first sendNextBlock of the page takes the equal branch and adds one
        // to blockRetryCount.
        blockIndex = 0
        lastSentBlock = 0
        log(3, "发送第${mcuIndex}个固件第${pageIndex}页")
        sendNextBlock()
    }

    fun verifyPage() {
        log(3, "发送第${mcuIndex}个固件第${pageIndex}页校验")
        state = 7
        val pageData = mcuPages[mcuIndex][pageIndex]
        // The CRC covers the whole page array, not only the 1024 bytes sent as blocks.
        val crc16 = computeCrc(pageData)
        val crcBytes = ProtocolUtils.longToBytes(false, crc16.toLong(), 2)
        // 非标准机型且跳过不需要的固件时，不带页码
        if (!standardModel && skipUnneeded) {
            sendPageRequest(crcBytes[0], crcBytes[1])
        } else {
            sendPageRequest(crcBytes[0], crcBytes[1], pageIndex.toByte())
        }
    }

    /**
     * blockIndex is unchanged when this fires, so sendNextBlock counts it as a resend toward the
     * 30-try limit.
     */
    val blockSendTimeout = Runnable {
        log(6, "块发送结果回调超时")
        sendNextBlock()
    }

    fun sendNextBlock() {
        // With the link down nothing is written and no timeout is armed, so block sending stops
        // here.
        if (!device.isConnected) return
        if (isCanceled()) {
            failUpgrade(Upgrader.FAIL_TYPE_CANCELED, "升级已取消")
            return
        }
        if (lastSentBlock == blockIndex) { // 没有回复
            blockRetryCount++
            if (blockRetryCount >= 30) { // 重发达到 30 次，结束升级
                failUpgrade(
                    Upgrader.FAIL_TYPE_NO_RESPONSE,
                    "第${mcuIndex}个固件第${pageIndex}页第${blockIndex}块无法发送成功"
                )
                return
            }
        } else {
            // Any advance of blockIndex since the last write resets the resend count for the new
            // block.
            blockRetryCount = 0
        }

        // More than 64 blocks requested for one page means there is no data left, which ends the
        // upgrade.
        if (blockIndex >= pageBlocks.size) { // app这页后续没数据了
            failUpgrade(Upgrader.FAIL_TYPE_NO_MORE_DATA, "没有固件数据可发了")
            return
        }
        state = 6

        // Block frame: marker bytes B5 5B, block index, 16 data bytes and a checksum byte. With
        // all-zero data and block 1, 0xB5 + 0x5B + 1 = 0x111 leaves 0x11.
        val data = ByteArray(20)

        data[0] = 0xb5.toByte()
        data[1] = 0x5b
        data[2] = blockIndex.toByte()
        System.arraycopy(
            pageBlocks[blockIndex],
            0,
            data,
            3,
            16
        )
        // 最后一个字节为前面所有字节之和
        for (i in 0 until data.size - 1) {
            // The last byte starts at 0 from the array initialiser, and the loop stops before it,
            // so it sums only the first 19 bytes.
            data[data.size - 1] = (data[data.size - 1] + data[i]).toByte()
        }
        // The fixed tag lets write results for blocks be told apart from command writes, which use
        // their command string as tag.
        BleWriter.write(
            sendBlockTag,
            device,
            *data
        )
        lastSentBlock = blockIndex
        // Each block must be confirmed within one second, or it is sent again.
        workerHandler?.postDelayed(blockSendTimeout, 1000)
    }

    override fun onResponseEvent(event: ResponseEvent) {
        if (event.device == device) {
            // Response events are filtered by device and handled on the worker.
            workerHandler?.post(SwitchQueryResponseTask(this@FirmwareUpgrader, event))
        }
    }

    private val switchChipTimeout = Runnable {
        // Without a target a missing reply does not stop the upgrade: page 0 is sent directly;
        // with a target the switch is retried within the shared limit.
        log(6, "发送切换芯片命令超时")
        retryCount++
        if (!hasTarget) sendPage(0) else if (checkRetryLimit("发送切换芯片命令超3次")) {
            sendSwitchChip()
        }
    }

    private fun sendSwitchChip() {
        // State and timeout are set even for nonstandard models, where no frame is written, so
        // only a reply or this timeout moves the flow on.
        state = 8

        workerHandler?.postDelayed(switchChipTimeout, requestTimeoutMillis.toLong())
        if (standardModel) { // 标准机型需要切换
            log(3, "发送切换芯片指令")
            val value = when (mcuIndex) {
                1 -> 0x42
                2 -> 0x43
                else -> 0x01
            }
            if (hasTarget) {
                // The targeted frame "00 0A" is used when the device reported a target, and "00
                // 07" otherwise.
                sendCommand("55 AA 00 0A", value.toByte())
            } else {
                sendCommand("55 AA 00 07", value.toByte())
            }
        }
    }

    fun requestDeviceInfo() {
        val requestBuilder = communicator.obtainGeneralRequestBuilder()
        requestBuilder.addRequest(GetRequest(80))
        // Builds a general get request through the communicator and executes it; the reply arrives
        // as a response event.
        requestBuilder.buildAndExecGet()
    }

    private val postVersionTask = Runnable {
        // Only the model with this exact name gets the "55 AA 01 0F" frame; the first chip starts
        // in either case.
        if ("Poke" == device.product.model.modelName) { //平克机型
            val data = byteArrayOf(0x00, 0x00)
            sendCommand("55 AA 01 0F", *data)
        } else {
            log(6, "平克才可发送55 AA 01 0F")
        }
        startFirstChip()
    }

    private val verifyTimeout = Runnable {
        log(6, "升级结果应答超时，但最后一页已应答写入成功，仍然判定为升级成功")
        succeed()
    }

    private val sha256Timeout = Runnable {
        log(6, "SHA256校验应答超时")
        // A timeout resends all three SHA pieces within the shared retry limit.
        if (checkRetryLimit("SHA256校验应答超时达到次数限制")) sendSha256Pages()
    }

    /**
     * 检查重发次数
     */
    private fun checkRetryLimit(msg: String): Boolean {
        // One counter serves the reboot, size, switch and SHA timeouts; it is reset by a reboot
        // reply or resetState, and the fifth call fails the upgrade.
        requestRetries++
        return if (requestRetries > 4) {
            failUpgrade(Upgrader.FAIL_TYPE_NO_RESPONSE, msg)
            false
        } else {
            true
        }
    }

    private fun buildFrame(command: String, vararg params: Byte): ByteArray {
        // Frame layout: four header bytes, a length byte, the parameters and two CRC bytes over
        // byte 2 to the end of the parameters; two parameters give a nine-byte frame with the CRC
        // over bytes 2 to 6.
        val arr = ByteArray(params.size + 7)
        val header = ProtocolUtils.parseHexBytes(command, 4)
        System.arraycopy(header, 0, arr, 0, header.size)
        arr[4] = params.size.toByte()
        if (params.isNotEmpty()) System.arraycopy(params, 0, arr, 5, params.size)
        val crc16 = computeCrc(arr.sliceArray(2 until arr.size - 2))
        val crc16Bytes = ProtocolUtils.longToBytes(false, crc16.toLong(), 2)

        arr[arr.size - 2] = crc16Bytes[0]
        arr[arr.size - 1] = crc16Bytes[1]
        return arr
    }

    private fun sendCommand(cmd: String, vararg data: Byte) {
        // After cancellation the frame is dropped silently; timeouts already armed still fire.
        if (!isCanceled()) {
            val arrayData = buildFrame(cmd, *data)
            BleWriter.write(cmd, device, *arrayData)
        }
    }

    /**
     * 发送sha256，分三段
     */
    private fun sendSha256Pages() {
        // The 32-byte hash goes out as pieces of 12, 12 and 8 bytes, each prefixed by its sequence
        // number 0 to 2; finalSha256 must already be set.
        state = 16
        var offset = 0
        for (pageIndex in 0..2) {
            val length = if (finalSha256!!.size - offset < 12) {
                finalSha256!!.size - offset
            } else {
                12
            }
            val data = ByteArray(length + 1)
            data[0] = pageIndex.toByte()
            System.arraycopy(finalSha256!!, offset, data, 1, length)
            log(3, "发送SHA256，序号：$pageIndex")
            sendCommand("55 AA 04 01", *data)
            offset += length
        }
        // One timeout covers all three pieces, and the reply is judged only in state 16.
        workerHandler?.postDelayed(sha256Timeout, requestTimeoutMillis.toLong())
    }

    /**
     * 是否是标准机型
     */
    private fun isStandardModel(device: BleDevice): Boolean {
        val nonstandardList = listOf(
            FYProduct.Model.SPG,
            FYProduct.Model.SPG_C,
            FYProduct.Model.SPG_LIVE,
            FYProduct.Model.SPG_PLUS,
            FYProduct.Model.VIMBLE_C,
            FYProduct.Model.G360,
            FYProduct.Model.G5GS,
            FYProduct.Model.G5,
            FYProduct.Model.MG_LITE,
            FYProduct.Model.MG_V2,
            FYProduct.Model.WG2
        )
        // Any model not in this list counts as standard.
        return !nonstandardList.contains(device.product.model)
    }

    private inner class SourceDataSender(
        val command: String,
        val frame: ByteArray
    ) :
        Runnable {
        override fun run() {
            // Writes the captured frame as given, using the command string as the write tag.
            BleWriter.write(command, device, *frame)
        }
    }

    /**
     * 重复发送
     */
    private fun sendRepeated(cmd: String, vararg data: Byte) {
        // Four copies are queued at 0, 60, 120 and 180 ms; upgradeSuccess clears any copies not
        // yet sent.
        for (i in 0..3) {
            workerHandler?.postDelayed(SourceDataSender(cmd, data), i * 60L)
        }
    }

    companion object Crc16 {
        const val sendBlockTag = "SEND_BLOCK"
        const val BLOCK_SIZE = 16

        /**
         * CRC-16/CCITT from ProtocolUtils, used for every frame and for the page check.
         */
        private fun computeCrc(data: ByteArray): Int = ProtocolUtils.crc16Ccitt(data)
    }
}
