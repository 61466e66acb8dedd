/*
 * Runs a firmware upgrade on the connected gimbal device over BLE or WiFi and reports progress and
 * the outcome to the view. start chooses the transport from mode (0 uses a local file path, 1 uses
 * a download URL), gets an upgrader from UpgraderFactory, attaches a callback that forwards
 * progress, success and failure to the view, and then starts it. When upgrade logging is enabled,
 * two files are opened in a folder named for the day. A BLE observer appends raw sent and received
 * bytes to the data file, and upgrader log lines and connection states go to the log file.
 * onDestroy releases the upgrader, removes the observer and the event bus subscription, and closes
 * both files.
 */
package com.telnevia.gimbal.presenter

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.telnevia.basic.BaseApplication
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.InternalFuncUtils
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.ProgressUpgradeCallback
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.callback.WifiUpgradeCallback
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.factory.UpgraderFactory
import com.telnevia.ble.upgrade.BleUpgrader
import com.telnevia.ble.upgrade.Upgrader
import com.telnevia.ble.upgrade.WifiUpgrader
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.contract.FirmwareUpdateContract
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.utils.DateUtils
import com.snail.commons.utils.isRunInDebug
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import com.snail.easyble.util.BleUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class FirmwareUpdatePresenter(view: FirmwareUpdateContract.View) :
    BasePresenter<FirmwareUpdateContract.View, IModel>(view, null), FirmwareUpdateContract.Presenter {

    /**
     * Set by startBleUpdate or startWifiUpdate. It stays null when start had no device or no
     * usable path or URL, so isUpgrading then returns false.
     */
    private var upgrader: Upgrader<*>? = null
    private var rootDir: File? = null
    /**
     * Both writers are opened only by initLogWriter when upgrade logging is enabled. save skips a
     * null writer, so every logging path does nothing otherwise.
     */
    private var logWriter: BufferedWriter? = null
    private var dataWriter: BufferedWriter? = null
    /**
     * Version code of the keyboard firmware, read from the device cache in start, or -1 when the
     * cache has none. The BLE failure handler uses it to decide whether to offer a forced upgrade.
     */
    private var keyboardFirmwareVersion = -1

    private var type = Firmware.Type.GIMBAL

    /**
     * Writes characteristic traffic as hex to the data file, marked 接收 for received values and 发送
     * for written ones. A new SimpleDateFormat is built on each call, so these background
     * callbacks never share one formatter instance.
     */
    private val eventObserver = object : SimpleBleEventObserver() {

        @InvokeThread(RunOn.BACKGROUND)
        override fun onCharacteristicChanged(
            device: Device,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            value: ByteArray
        ) {
            if (InternalFuncUtils.isFirmwareUpgradeLogEnabled()) {
                val data = BleUtils.bytesToHexString(value)
                val log = "${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(Date())} 接收> $data\n"
                save(log, false)
            }
        }

        @InvokeThread(RunOn.BACKGROUND)
        override fun onCharacteristicWrite(
            device: Device,
            tag: String,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            value: ByteArray
        ) {
            if (InternalFuncUtils.isFirmwareUpgradeLogEnabled()) {
                val data = BleUtils.bytesToHexString(value)
                val log = "${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(Date())} 发送> $data\n"
                save(log, false)
            }
        }

    }

    /**
     * Only the WiFi path registers on the event bus, so unregistering is guarded by isRegistered.
     * The writers are closed after the observer is removed, so no traffic is written into closed
     * files.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super<BasePresenter>.onDestroy(owner)
        upgrader?.release()
        if (upgrader != null) {
            Gimbal.instance.onUpgradeStop(upgrader!!)
        }
        Ble.instance.unregisterObserver(eventObserver)
        if (Gimbal.instance.eventBus.isRegistered(this)) {
            Gimbal.instance.eventBus.unregister(this)
        }
        closeWriter()
    }

    /**
     * The observer is registered and the log files are opened before the mode is checked. For
     * example, mode 1 with a null downloadUrl still creates both files, then reports a failed
     * result. With no device, the failure is reported at once.
     */
    override fun start(type: Firmware.Type, mode: Int, path: String?, downloadUrl: String?) {
        this.type = type
        val device = device
        if (device != null) {
            Ble.instance.registerObserver(eventObserver)
            val firmwareVersion = BleManager.instance.getCache(device).getFirmwareVersion(Firmware.Type.KEYBOARD)
            keyboardFirmwareVersion = firmwareVersion?.versionCode() ?: -1
            initLogWriter(device, type, mode)
            when (mode) {
                0 -> {
                    //通过蓝牙升级
                    if (!TextUtils.isEmpty(path)) {
                        startBleUpdate(device, type, path!!)
                    } else {
                        view?.showUpdateResult(false)
                    }
                }
                1 -> {
                    //通过WiFi升级
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        startWifiUpdate(device, type, downloadUrl!!)
                    } else {
                        view?.showUpdateResult(false)
                    }
                }
                else -> view?.showUpdateResult(false)
            }
        } else {
            view?.showUpdateResult(false)
        }
    }

    /**
     * Returns a bracketed brand label for camera firmware types, chosen from the cached
     * keyboardSupportCameraType: 1 gives Sony, 2 Panasonic and 3 Canon, in Chinese when the
     * default locale language is Chinese. The label follows the cached value, not the requested
     * type, so CANON with a cached 1 returns "[SONY]". Any other value, a non-camera type or no
     * device returns "".
     */
    override fun getKeyboardFirmwareTypeName(type: Firmware.Type): String {
        val device = device
        if (device != null && (type == Firmware.Type.SONY || type == Firmware.Type.CANON || type == Firmware.Type.PANASONIC)) {
            val keyboardSupportCameraType = BleManager.instance.getCache(device).keyboardSupportCameraType
            if (keyboardSupportCameraType == 1) {
                return if (Locale.CHINESE.language == Locale.getDefault().language) {
                    "[索尼]"
                } else {
                    "[SONY]"
                }
            }
            if (keyboardSupportCameraType == 2) {
                return if (Locale.CHINESE.language == Locale.getDefault().language) {
                    "[松下]"
                } else {
                    "[Panasonic]"
                }
            }
            if (keyboardSupportCameraType == 3) {
                return if (Locale.CHINESE.language == Locale.getDefault().language) {
                    "[佳能]"
                } else {
                    "[Canon]"
                }
            }
        }
        return ""
    }

    private fun startBleUpdate(device: BleDevice, type: Firmware.Type, path: String) {
        upgrader = UpgraderFactory().obtainBleUpgrader(device, Firmware(type, path))
        // Verbose upgrader logging is turned on in debug builds or when upgrade logging is
        // enabled.
        if (isRunInDebug(BaseApplication.instance) || InternalFuncUtils.isFirmwareUpgradeLogEnabled()) {
            upgrader!!.printLog = true
        }
        (upgrader as BleUpgrader).setUpgradeCallback(object : ProgressUpgradeCallback() {

            override fun onPrepare() {

            }

            override fun onStart() {
                Gimbal.instance.onUpgradeStart(upgrader!!)
            }

            override fun onProgress(progress: Int, total: Int) {
                view?.updateProgress(progress, total)
            }

            override fun onSuccess() {
                view?.showUpdateResult(true)
            }

            // If GimbalUtils.isSupportForceUpgrade accepts the product and keyboard version, the
            // view offers a forced upgrade instead of showing a failure.
            override fun onFailed(errorCode: Int, error: String?) {
                //机型支持强制升级时，提示用户强制升级
                if (GimbalUtils.isSupportForceUpgrade(device.product, keyboardFirmwareVersion)) {
                    view?.showForceUpdatePrompt()
                } else {
                    view?.showUpdateResult(false)
                }
            }

            override fun onCancel() {

            }

            // The finishing phase reports against a fixed total of 100, so a progress of 40 is
            // shown as 40/100.
            override fun onFinishing(progress: Int) {
                view?.updateProgress(progress, 100)
            }

            override fun onLog(priority: Int, log: String) {
                this@FirmwareUpdatePresenter.onLog(log)
            }

            override fun onBleConnectionStateChange(state: Int) {
                saveConnectionStateLog(state)
            }

        })
        // Started only after the callback is attached, so early events such as onStart reach the
        // presenter.
        upgrader?.start()
    }

    /**
     * Registers this presenter on the gimbal event bus so onEvent can receive the camera WiFi
     * cancel action during this upgrade. Unlike the BLE path, every failure here goes straight to
     * a failed result, with no forced-upgrade prompt.
     */
    private fun startWifiUpdate(device: BleDevice, type: Firmware.Type, downloadUrl: String) {
        view?.showLoading()
        Gimbal.instance.eventBus.register(this)

        upgrader = UpgraderFactory().obtainWifiUpgrader(device, type, downloadUrl)
        (upgrader as WifiUpgrader).setUpgradeCallback(object : WifiUpgradeCallback() {
            // The loading indicator is hidden before asking the view to configure the network, so
            // the two don't overlap.
            override fun onNeedConnectWifi() {
                view?.hideLoading()
                view?.showConfigNetwork()
            }

            override fun onWifiConnectTimeout() {
                view?.showWifiConnectTimeout()
            }

            override fun onProgress(progress: Int, total: Int) {
                view?.updateProgress(progress, total)
            }

            override fun onStart() {
                Gimbal.instance.onUpgradeStart(upgrader!!)
            }

            override fun onSuccess() {
                view?.showUpdateResult(true)
            }

            override fun onFailed(errorCode: Int, error: String?) {
                view?.showUpdateResult(false)
            }

            override fun onCancel() {

            }

            override fun onPrepare() {

            }

            override fun onFinishing(progress: Int) {
                view?.updateProgress(progress, 100)
            }

            override fun onLog(priority: Int, log: String) {
                this@FirmwareUpdatePresenter.onLog(log)
            }

            override fun onBleConnectionStateChange(state: Int) {
                saveConnectionStateLog(state)
            }

        })
        if (isRunInDebug(BaseApplication.instance) || InternalFuncUtils.isFirmwareUpgradeLogEnabled()) {
            upgrader!!.printLog = true
        }
        upgrader!!.start()
    }

    /**
     * Creates logsDir/upgrade_logs/yyyyMMdd and two files named with the same timestamp, ending
     * _log.txt and _data.txt. Both files get a header with the product, firmware type, transport
     * and time, followed by a start marker. Any mode other than 1 is labeled BLE.
     */
    private fun initLogWriter(device: BleDevice, type: Firmware.Type, mode: Int) {
        if (InternalFuncUtils.isFirmwareUpgradeLogEnabled()) {
            val upgradeMode = when (mode) {
                0 -> "BLE"
                1 -> "WiFi"
                else -> "BLE"
            }
            rootDir = File(BaseApplication.instance.directoryManager.logsDir, "upgrade_logs/${DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd")}")
            if (!rootDir!!.exists()) {
                rootDir!!.mkdirs()
            }
            val fileNameTime = SimpleDateFormat("yyyy-MM-dd_HH时mm分ss秒", Locale.CHINA).format(System.currentTimeMillis())
            // Errors while opening are swallowed. A writer that failed to open stays null, so
            // later saves to it are skipped.
            try {
                logWriter = BufferedWriter(FileWriter(File(rootDir, "${fileNameTime}_log.txt")))
                dataWriter = BufferedWriter(FileWriter(File(rootDir, "${fileNameTime}_data.txt")))
                val time = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
                val text = "云台：${device.product}\n固件类型：${type.description}\n升级方法：$upgradeMode\n日期时间：$time\n\n"
                save(text, true)
                save(text, false)
                save("升级开始\n", true)
                save("升级开始\n", false)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Sends text to the log file when log is true, otherwise to the data file, and ignores write
     * errors. The writers are buffered, so text may reach disk only on a flush or when closeWriter
     * runs.
     */
    private fun save(text: String, log: Boolean) {
        try {
            if (log) {
                logWriter?.write(text)
            } else {
                dataWriter?.write(text)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Both references are cleared in finally, so any save after onDestroy does nothing even if
     * closing threw.
     */
    private fun closeWriter() {
        try {
            logWriter?.close()
            dataWriter?.close()
        } catch (_: Exception) {
        } finally {
            logWriter = null
            dataWriter = null
        }
    }

    /**
     * Maps connection state codes 0–6 to Chinese status text. Other codes map to an empty string
     * and are not logged.
     */
    private fun saveConnectionStateLog(state: Int) {
        val log = when (state) {
            0 -> "连接断开"
            1 -> "连接中..."
            2 -> "正在搜索..."
            3 -> "连接成功，等待发现服务"
            4 -> "连接成功，正在发现服务..."
            5 -> "连接成功，并成功发现服务"
            6 -> "连接已释放"
            else -> ""
        }
        if (log.isNotEmpty()) {
            onLog(log)
        }
    }

    /**
     * Prefixes a millisecond timestamp and appends the line to the log file, only when upgrade
     * logging is enabled.
     */
    private fun onLog(log: String) {
        if (InternalFuncUtils.isFirmwareUpgradeLogEnabled()) {
            val text = "${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(Date())}> $log\n"
            save(text, true)
        }
    }

    /**
     * False before any upgrader has been created. After that it depends on the upgrader's own
     * state.
     */
    override fun isUpgrading(): Boolean {
        return upgrader != null && upgrader!!.isUpgrading()
    }

    /**
     * Delivered on the main thread. Only the camera WiFi cancel action is handled, and any other
     * string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when (action) {
            "com.telnevia.gimbal.CANCEL_CONNECT_CAMERA_WIFI" -> {
                view?.cancel()
            }
        }
    }

}
