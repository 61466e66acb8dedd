/*
 * Shared lifecycle for upgraders. start creates a worker thread once, registers this as an event
 * observer and calls onStart. Characteristic changes for the bound device go to the worker thread,
 * while notifiers and the finishing ticker run on the main handler. state drives the flow: abort
 * sets 3, succeed 2, resetState 0, and the finishing ticker 4.
 */
package app.upgrade

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.callback.UpgradeCallback
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.Communicator
import com.telnevia.ble.request.SetRequest
import com.telnevia.ble.upgrade.Upgrader
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import java.util.UUID

abstract class BaseUpgrader<T : UpgradeCallback>(var device: BleDevice) : SimpleBleEventObserver(), Upgrader<T> {

    override var printLog = false
    /**
     * Counts connect timeouts for this device; it resets when the connection reaches state 5, and
     * the third timeout fails the upgrade.
     */
    private var connectTimeoutCount = 0
    private var released = false
    private var canceled = false
    private var initialized = false
    var state = 0
    var progress = 0
    var mainHandler = Handler(Looper.getMainLooper())
    private var workerThread: HandlerThread? = null
    var workerHandler: Handler? = null
    override var requestTimeoutMillis = 5000
    override var finishingTimeoutMillis = 120000
    internal var finishingProgress = 0

    val communicator: Communicator = BleManager.instance.getCommunicator(device)

    var callback: T? = null

    private val finishingProgressTask = FinishingProgressTask(this)

    /**
     * Only states 0, 2 and 3 count as idle; any other value, including 4 from the finishing
     * ticker, means upgrading.
     */
    override fun isUpgrading(): Boolean {
        return state != 0 && state != 2 && state != 3
    }

    override fun isCanceled(): Boolean {
        return canceled
    }

    override fun isReleased(): Boolean {
        return released
    }

    override fun setUpgradeCallback(callback: T) {
        this.callback = callback
    }

    /**
     * The initialized flag makes thread creation and observer registration happen once per
     * instance, even across repeated start calls. Synchronized keeps two concurrent starts from
     * both passing the check.
     */
    @Synchronized
    private fun startWorker() {
        if (!initialized) {
            initialized = true
            workerThread = HandlerThread("Upgrader")
            workerThread?.start()
            // The handler uses the looper of workerThread.
            workerHandler = Handler(workerThread!!.looper)
            Ble.getInstance().registerObserver(this)
        }
    }

    fun cancelFinishingProgress() {
        mainHandler.removeCallbacks(finishingProgressTask)
    }

    fun scheduleFinishingProgress() {
        // The first finishing tick waits one request timeout, 5000 ms by default, and the task
        // then reschedules itself every 400 ms.
        mainHandler.postDelayed(finishingProgressTask, requestTimeoutMillis.toLong())
    }

    fun failUpgrade(reason: Int, error: String) {
        // abort runs first, so state is already 3 and queued worker tasks are gone before the
        // failure is posted; a finishing tick still queued would return early.
        abort()
        log(Log.ERROR, error)
        log(Log.ERROR, "升级失败")
        cancelFinishingProgress()
        if (this is FirmwareUpgradeTask) {
            // the private request of this class, not the retry count of WifiUpgradeTask
            (this as BaseUpgrader<T>).sendSetRequest()
        }
        Ble.getInstance().disconnectConnection(device)
        mainHandler.post(FailureNotifier(this, reason, error))
    }

    fun abort() {
        canceled = true
        state = 3
        // Passing null removes every pending runnable and message on the worker, including
        // characteristic handling that has not run yet.
        workerHandler?.removeCallbacksAndMessages(null)
        Ble.getInstance().disconnectConnection(device)
        onAbort()
    }

    open fun onAbort() {

    }

    fun log(level: Int, message: String?) {
        if (printLog) {
            Ble.getInstance().logger.handleLog(level, message ?: "", 0, "FeiyuBleLib")
            // Besides going to the library logger, each message is posted to the main thread
            // through LogNotifier.
            mainHandler.post(LogNotifier(this, level, message))
        }
    }

    abstract fun onStart()

    override fun start() {
        // startWorker runs first, so workerHandler is set before the subclass's onStart runs.
        startWorker()
        onStart()
    }

    /**
     * This does not reset finishingProgress, so it carries over between runs.
     */
    open fun resetState() {
        workerHandler?.removeCallbacksAndMessages(null)
        canceled = false
        state = 0
        progress = 0
    }

    override fun cancel() {
        abort()
        cancelFinishingProgress()
        log(Log.WARN, "升级取消")
        mainHandler.post(UpgradeCancelTask(this))
    }

    fun succeed() {
        log(Log.DEBUG, "升级成功")
        state = 2
        cancelFinishingProgress()
        workerHandler?.removeCallbacksAndMessages(null)
        if (this is FirmwareUpgradeTask) {
            // the private request of this class, not the retry count of WifiUpgradeTask
            (this as BaseUpgrader<T>).sendSetRequest()
        }

        Ble.getInstance().disconnectConnection(device)
        // onFinish runs on the caller's thread before SuccessNotifier is posted to the main
        // thread.
        onFinish()
        mainHandler.post(SuccessNotifier(this))
    }

    abstract fun onFinish()

    // region for event
    override fun onCharacteristicChanged(device: Device, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
        if (this.device == device) {
            // Events for other devices are ignored; matching ones are handled on the worker
            // thread, not on the caller's.
            workerHandler?.post(CharacteristicWriteTask(this, value, serviceUuid, characteristicUuid))
        }
    }

    abstract fun handleCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray)

    override fun onConnectTimeout(device: Device, timeoutRetryCount: Int) {
        if (this.device == device) {
            connectTimeoutCount += 1
            if (connectTimeoutCount >= 3) {
                failUpgrade(Upgrader.FAIL_TYPE_CANNOT_CONNECT, "无法连接蓝牙")
            }
        }
    }

    override fun onConnectionStateChanged(device: Device) {
        if (this.device == device) {
            callback?.onBleConnectionStateChange(device.connectionState)
            // Reaching state 5 clears the timeout count; any other state drops the queued worker
            // tasks.
            if (device.connectionState == 5) {
                connectTimeoutCount = 0
            } else {
                workerHandler?.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * callback is cleared last, after abort, so a later UpgradeCancelTask or FinishingProgressTask
     * run delivers nothing.
     */
    override fun release() {
        released = true
        Ble.getInstance().unregisterObserver(this)
        workerThread?.quit()
        workerThread = null
        Ble.getInstance().refresh(device)
        Ble.getInstance().releaseConnection(device)
        abort()
        callback = null
    }

    private fun sendSetRequest() {
        val requestBuilder = communicator.obtainGeneralRequestBuilder()
        requestBuilder.addRequest(SetRequest(66))
        requestBuilder.buildAndExecSet()
    }
}
