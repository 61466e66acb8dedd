/*
 * Runs a Wi-Fi upgrade driven by parsed response events. It sends request 35 in state 14, sends
 * the download link as SetRequest 37 when that reply comes, and on the 37 reply moves to state 17
 * and posts TaskWifiNeedConnectNotifier. In state 17 a matching write arms the active flag and the
 * poll, and an 18 response with Wi-Fi state 1 schedules SetStartCommandTask. Responses 75, 76 and
 * 74 carry progress, completion and error codes. Each request posts a timeout runnable on
 * workerHandler that the matching reply removes, and every step shares state, retryCount and
 * active from the base task.
 */
package app.upgrade

import android.util.Log
import com.telnevia.ble.data.KeyboardWifiState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest
import com.telnevia.ble.upgrade.Upgrader
import com.snail.easyble.core.Device
import com.snail.easyble.util.BleUtils
import java.util.UUID

class BoardVersionTask(
    device: BleDevice,
    firmwareType: Firmware.Type,
    downloadUrl: String
) : WifiUpgradeTask(device, firmwareType, downloadUrl) {

    /**
     * Each runnable is posted when its request goes out and is removed only by the matching reply
     * arriving in state 14.
     */
    private val queryVersionTimeout = VersionQueryTimeoutTask(this)
    private val downloadLinkTimeout = DownloadLinkTimeoutTask(this)

    /**
     * GIMBAL gives 2; every other firmware type gives 0.
     */
    fun s2c_getBoardType(): Int {
        val type = firmwareType
        val i: Int
        when (type) {
            Firmware.Type.GIMBAL -> i = 2
            else -> i = 0
        }
        return i
    }

    fun s2c_queryBoardVersion() {
        log(Log.DEBUG, "查询蓝牙板版本号")
        // State 14 must be set before the request goes out, because the 35 and 37 replies are
        // acted on only in state 14.
        state = 14
        workerHandler?.postDelayed(queryVersionTimeout, requestTimeoutMillis.toLong())
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(GetRequest(35))
        builder.buildAndExecGet()
    }

    internal fun sendDownloadLink() {
        log(Log.DEBUG, "发送下载链接：$downloadUrl")
        workerHandler?.postDelayed(downloadLinkTimeout, requestTimeoutMillis.toLong())
        val builder = communicator.obtainGeneralRequestBuilder()
        builder.addRequest(SetRequest(37, downloadUrl))
        builder.buildAndExecSet()
    }

    /**
     * Left empty because this task reads replies through onResponseEvent, not raw characteristic
     * bytes.
     */
    override fun handleCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
    }

    override fun onStart() {
        workerHandler?.post(UpgradeStartTask2(this))
    }

    override fun onFinish() {
        mainHandler.post(ProgressCallbackNotifier(this))
    }

    override fun onCharacteristicWrite(device: Device, tag: String, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        super.onCharacteristicWrite(device, tag, serviceUuid, characteristicUuid, value)
        // A write counts only if it is from this device, in state 17, and its hex string starts
        // with the given prefix; it then arms active and restarts the 20-second poll.
        if (this.device == device && 17 == this.state && BleUtils.bytesToHexString(value).startsWith("A5 5A 04 05")) {
            active = true
            workerHandler?.removeCallbacks(pollTask)
            workerHandler?.postDelayed(pollTask, 20000L)
        }
    }

    override fun onResponseEvent(event: ResponseEvent) {
        // Failed responses are dropped here, so any pending timeout keeps running.
        if (!event.result) {
            return
        }
        when (event.reqRespId) {
            35 -> {
                log(Log.INFO, "应答：蓝牙板版本号：" + event.data?.toString())
                if (14 == this.state) {
                    retryCount = 0
                    workerHandler?.removeCallbacks(queryVersionTimeout)
                    sendDownloadLink()
                }
            }
            37 -> {
                log(Log.INFO, "应答：收到下载链接")
                if (14 == this.state) {
                    // Moving to 17 enables the write check in onCharacteristicWrite and the 18
                    // response branch.
                    state = 17
                    retryCount = 0
                    workerHandler?.removeCallbacks(downloadLinkTimeout)
                    mainHandler.post(TaskWifiNeedConnectNotifier(this))
                }
            }
            75 -> {
                if (1 == this.state || 13 == this.state) {
                    state = 13
                    workerHandler?.removeCallbacks(requestTask)
                    // Each progress reply pushes the deadline out to three times the request
                    // timeout.
                    workerHandler?.postDelayed(requestTask, (requestTimeoutMillis * 3).toLong())
                    retryCount = 0
                    mainHandler.post(VersionProgressResponseTask(this, event))
                }
            }
            76 -> {
                // Completion is ignored in states 2 and 3; any other state succeeds.
                if (2 != this.state && 3 != this.state) {
                    succeed()
                }
            }
            74 -> {
                if (1 == this.state || 13 == this.state) {
                    retryCount = 0
                    log(Log.ERROR, "应答：错误码：" + event.data)
                    failUpgrade(Upgrader.FAIL_TYPE_UNKNOWN_ERROR, event.data.toString())
                }
            }
            18 -> {
                // Only a response of type 0 while active in state 17 is used, and clearing active
                // makes a repeat do nothing; Wi-Fi state 1 schedules the start command 2 seconds
                // later, and any other value schedules nothing, with the poll already cancelled.
                if (17 == this.state && active && event.respType == 0) {
                    active = false
                    workerHandler?.removeCallbacks(pollTask)
                    val keyboardWifiState = event.data as KeyboardWifiState
                    if (keyboardWifiState.state == 1) {
                        workerHandler?.postDelayed(SetStartCommandTask(this), 2000L)
                    }
                }
            }
        }
    }
}
