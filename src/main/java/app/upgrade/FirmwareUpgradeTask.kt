/*
 * Runs a Wi-Fi firmware upgrade over a frame protocol: raw characteristic bytes go into mParser,
 * whose callback dispatches each parsed packet by subcommand and advances the shared state. The
 * sequence is the support query 65 in state 14, device Wi-Fi reports 13 and 4, the start command
 * 16 in state 1, the download link 66 in state 12, then progress 67 in state 13 until completion
 * 58. Each outgoing step posts its own timeout runnable on workerHandler, and the matching reply
 * removes it only when it arrives in the expected state. Callbacks to the UI go through
 * mainHandler.
 */
package app.upgrade

import android.util.Log
import app.ble.control.CmdFrameParser
import app.ble.control.Packet
import app.ble.control.ResultParser
import app.ble.core.ProtocolUtils
import app.ble.core.PacketConstants.PacketBytes
import app.ble.request.BleWriter
import app.ble.request.CommandSender
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest
import com.telnevia.ble.upgrade.Upgrader
import com.snail.easyble.util.BleUtils
import java.util.UUID

/**
 * 通过 WIFI 升级固件：查询是否支持 WIFI 升级、等待设备连上 WIFI、发送开始升级指令和下载链接，
 * 再跟踪设备上报的进度，直到收到升级完成应答。
 */
class FirmwareUpgradeTask(
    device: BleDevice,
    firmwareType: Firmware.Type,
    downloadUrl: String
) : WifiUpgradeTask(device, firmwareType, downloadUrl) {

    private val mParser = CmdFrameParser()
    /**
     * Starts at 1, so the final progress posted by onFinish is 100 of 100 when no progress report
     * set a count.
     */
    private var mTotalPackages = 1
    private val mSender = CommandSender()
    /**
     * Fires only if the WIFI-support query gets no answer within requestTimeoutMillis; a reply to
     * subcommand 65 removes it. This and the start reply timeout resend within the retry limit.
     */
    private val mRequestDeviceWifiTask = Runnable {
        reportAndRetry("是否支持wifi升级应答超时") { s2c_queryWifi() }
    }
    /**
     * Fires when no 16 reply arrives within requestTimeoutMillis; only that reply in state 1
     * removes it.
     */
    private val mRequestUpgradeTask = Runnable {
        reportAndRetry("开始应答超时") { s2c_sendStartUpgrade() }
    }
    private val mRequestDownloadLinkTask = DownloadTimeoutTask(this)
    /**
     * Armed once the last package reaches 100; only a 58 reply removes it, otherwise the upgrade
     * fails with the completion timeout type.
     */
    private val mRequestProgressTask = Runnable {
        failUpgrade(Upgrader.FAIL_TYPE_UPGRADE_COMPLETE_RESP_TIMEOUT, "应答：升级完成广播超时")
    }

    init {
        // Runs for each packet the parser completes; the handlers return early when the state does
        // not match, so late or duplicate replies are dropped.
        mParser.callback = object : ResultParser.ResultListener<Packet> {
            override fun onSuccess(result: Packet) {
                try {
                    when (result.subCommand) {
                        // 设备上报 WIFI 连接状态
                        4 -> {
                            // Accepted only in state 14, while armed by report 13, from source 0;
                            // clearing active makes a second report do nothing.
                            if (state != 14 || !active || result.sourceId != 0) return
                            active = false
                            workerHandler?.removeCallbacks(pollTask)
                            // Any payload other than 1 stops here, with the poll already
                            // cancelled.
                            if (result.payload[0].toInt() != 1) return
                            // Waits 2 seconds after the device reports WIFI connected before
                            // sending the start command, then tells the callback onStart.
                            workerHandler?.postDelayed({
                                this@FirmwareUpgradeTask.s2c_sendStartUpgrade()
                                mainHandler.post { callback?.onStart() }
                            }, 2000L)
                        }
                        13 -> {
                            // A payload of 0 in state 14 arms active and restarts the 20-second
                            // poll that report 4 cancels.
                            if (state != 14 || result.payload[0].toInt() != 0) return
                            active = true
                            workerHandler?.removeCallbacks(pollTask)
                            workerHandler?.postDelayed(pollTask, 20000L)
                        }
                        16 -> {
                            this@FirmwareUpgradeTask.log(Log.INFO, "应答：开始升级，code=" + result.payload[0])
                            // timeoutTask is removed before the state check, so even a late reply
                            // cancels it.
                            workerHandler?.removeCallbacks(timeoutTask)
                            if (1 != state) return
                            workerHandler?.removeCallbacks(mRequestUpgradeTask)
                            // A nonzero code resends the start command only when sendSetRequest()
                            // returns true; otherwise nothing more is sent from here.
                            if (result.payload[0].toInt() != 0) {
                                if (this@FirmwareUpgradeTask.sendSetRequest()) {
                                    this@FirmwareUpgradeTask.s2c_sendStartUpgrade()
                                }
                                return
                            }
                            retryCount = 0
                            this@FirmwareUpgradeTask.sendDownloadLink()
                        }
                        58 -> {
                            this@FirmwareUpgradeTask.log(Log.INFO, "应答：升级完成")
                            this@FirmwareUpgradeTask.cancelFinishingProgress()
                            workerHandler?.removeCallbacks(mRequestProgressTask)
                            // Finishing progress and its timeout are cancelled in every state, but
                            // success is skipped in states 2 and 3.
                            if (2 != state && 3 != state) {
                                this@FirmwareUpgradeTask.succeed()
                            }
                        }
                        65 -> {
                            if (14 != state) return
                            // Code 0 counts as supported; any other value fails the upgrade below.
                            val supported = result.payload[0].toInt() == 0
                            this@FirmwareUpgradeTask.log(Log.INFO, "应答：是否支持WIFI升级，" + if (supported) "支持" else "不支持")
                            workerHandler?.removeCallbacks(mRequestDeviceWifiTask)
                            if (supported) {
                                // This 66 goes out as a general SetRequest, while the download
                                // link later uses subcommand 66 through BleWriter.
                                val builder = communicator.obtainGeneralRequestBuilder()
                                builder.addRequest(SetRequest(66))
                                builder.buildAndExecSet()
                                mainHandler.post { this@FirmwareUpgradeTask.log(Log.ASSERT, "检测到机器支持WIFI升级固件") }
                                mainHandler.post(WifiNeedConnectNotifier(WifiUpgradeHost()))
                                return
                            }
                            this@FirmwareUpgradeTask.failUpgrade(Upgrader.FAIL_TYPE_UNSUPPORT_WIFI_UPGRADE, "不支持wifi升级固件")
                        }
                        66 -> {
                            this@FirmwareUpgradeTask.log(Log.INFO, "应答：下载链接，code=" + result.payload[0])
                            // Replies outside state 12 are only logged; code 0 moves to state 13
                            // and allows four times the request timeout for the first progress
                            // report.
                            if (12 == state) {
                                workerHandler?.removeCallbacks(mRequestDownloadLinkTask)
                                if (result.payload[0].toInt() == 0) {
                                    retryCount = 0
                                    state = 13
                                    workerHandler?.postDelayed(requestTask, (requestTimeoutMillis * 4).toLong())
                                } else if (this@FirmwareUpgradeTask.sendSetRequest()) {
                                    this@FirmwareUpgradeTask.sendDownloadLink()
                                }
                            }
                        }
                        // 设备上报下载进度：当前包、总包数、状态码、包内进度
                        67 -> {
                            if (13 != state) return
                            workerHandler?.removeCallbacks(requestTask)
                            // Bytes 3 and 4 hold the progress within the package, or the error
                            // code when byte 2 is nonzero.
                            val progress = ProtocolUtils.bytesToInt(false, result.payload[3], result.payload[4])
                            val currentPackage = result.payload[0].toInt()
                            mTotalPackages = result.payload[1].toInt()
                            if (result.payload[2].toInt() != 0) {
                                this@FirmwareUpgradeTask.failUpgrade(Upgrader.FAIL_TYPE_UNKNOWN_ERROR, "应答：错误码，code=$progress")
                                return
                            }
                            retryCount = 0
                            // Progress is scaled so each package is worth 100, e.g. package 2 of 5
                            // at 40 gives 140 of 500.
                            val total = mTotalPackages * 100
                            mainHandler.post(ProgressPost((currentPackage - 1) * 100 + progress, total))
                            // For example, package 5 of 5 at 100 starts finishing progress and the
                            // completion timeout, while package 2 of 5 re-arms requestTask at
                            // twice the request timeout.
                            if (progress >= 100 && currentPackage >= mTotalPackages) {
                                this@FirmwareUpgradeTask.scheduleFinishingProgress()
                                workerHandler?.postDelayed(mRequestProgressTask, finishingTimeoutMillis.toLong())
                            } else {
                                workerHandler?.postDelayed(requestTask, (requestTimeoutMillis * 2).toLong())
                            }
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    // Exceptions such as a payload shorter than the index read are logged with the
                    // frame's hex, and the rest of that handler is skipped.
                    this@FirmwareUpgradeTask.log(
                        Log.ERROR,
                        "解析异常: " + e.message + ", 数据：" + BleUtils.bytesToHexString(result.frame)
                    )
                }
            }

            override fun onError(error: String) {
                this@FirmwareUpgradeTask.log(Log.ERROR, error)
            }
        }
    }

    /**
     * Every notified value goes to the parser whatever its UUID; the parser assembles frames and
     * calls the callback set in init.
     */
    override fun handleCharacteristic(
        serviceUuid: UUID,
        characteristicUuid: UUID,
        value: ByteArray
    ) {
        mParser.parse(value)
    }

    override fun onStart() {
        // Deferred to the worker handler; the companion's prepare entry starts the support query.
        workerHandler?.post(UpgradePrepareTask(this))
    }

    /** The state, under the name UpgradePrepareTask reads. */
    val state2 get() = state

    /**
     * Posts full progress, mTotalPackages * 100 of the same, to the callback on the main thread.
     */
    override fun onFinish() {
        mainHandler.post(ComposerIdPost())
    }

    private fun s2c_queryWifi() {
        log(Log.DEBUG, "查询是否支持WIFI升级")
        // State 14 is set before sending so that the 65, 13 and 4 replies are accepted.
        state = 14
        workerHandler?.postDelayed(mRequestDeviceWifiTask, requestTimeoutMillis.toLong())
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(GetRequest(65, firmwareType))
        builder.buildAndExecGet()
    }

    /**
     * Internal so that DownloadTimeoutTask can resend it; state 12 is set first because reply 66
     * is handled only in state 12, and the URL goes out as UTF-8 bytes in one packet.
     */
    internal fun sendDownloadLink() {
        log(Log.DEBUG, "发送下载链接：$downloadUrl")
        state = 12
        workerHandler?.postDelayed(mRequestDownloadLinkTask, requestTimeoutMillis.toLong())
        val packet = mSender.buildPacket(PacketBytes.packetBase, 1, 66, 0, *downloadUrl.toByteArray(Charsets.UTF_8))
        BleWriter.write(ProtocolUtils.describeRequest(66, -1, 2), device, *packet)
    }

    private fun s2c_sendStartUpgrade() {
        log(Log.DEBUG, "发送开始升级指令")
        state = 1
        workerHandler?.postDelayed(mRequestUpgradeTask, requestTimeoutMillis.toLong())
        // The payload is the firmware type value as one byte followed by two zero bytes.
        val packet = mSender.buildPacket(PacketBytes.packetBase, 1, 16, 0, firmwareType.value.toByte(), 0, 0)
        BleWriter.write(ProtocolUtils.describeRequest(16, -1, 1), device, *packet)
    }

    /**
     * Posted to mainHandler so that onProgress runs on the main thread, with both values passed
     * through unchanged.
     */
    private inner class ProgressPost(
        private val bytePos: Int,
        private val bytesPerByte: Int
    ) : Runnable {
        override fun run() {
            callback?.onProgress(bytePos, bytesPerByte)
        }
    }

    private inner class ComposerIdPost : Runnable {
        override fun run() {
            callback?.onProgress(mTotalPackages * 100, mTotalPackages * 100)
        }
    }

    /**
     * Hands the task to the notifiers that post its Wi-Fi callbacks.
     */
    inner class WifiUpgradeHost {
        /**
         * Gives WifiNeedConnectNotifier access to the enclosing task.
         */
        @JvmField val task = this@FirmwareUpgradeTask
    }

    companion object {
        /** The step UpgradePrepareTask starts with: the Wi-Fi support query. */
        @JvmStatic fun prepare(upgrader: FirmwareUpgradeTask) = upgrader.s2c_queryWifi()
    }
}
