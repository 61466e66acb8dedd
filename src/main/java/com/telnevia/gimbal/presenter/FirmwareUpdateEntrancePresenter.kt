/*
 * Works out which firmware types the connected device can upgrade. For a chosen type, it reads the
 * device's current version, applies model rules that may end in a "newest" prompt, and lets a
 * FirmwareVersionOperator check the server and download the file. onAttachView builds the type
 * list, sometimes after an asynchronous read. prepare starts a version read, and both its success
 * and failure paths reach onGetResult, then queryVersionInfoFromServer, then MyUpdateCallback,
 * which either hands off to Wi-Fi mode or downloads and then navigates to BLE mode. Across these
 * steps the class keeps versionChecker, versionName, fileInfo and isSupportWifiUpgrade; earlier
 * steps write them and later callbacks read them.
 */
package com.telnevia.gimbal.presenter

import com.telnevia.basic.interfaces.TagProvider
import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.util.InternalFuncUtils
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.ble.request.GeneralParamsRequesterBuilder
import com.telnevia.ble.request.GetRequest
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbal.contract.FirmwareUpdateEntranceContract
import com.telnevia.gimbal.model.FirmwareVersionOperator
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.utils.Logger
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import java.io.File
import java.util.Locale

class FirmwareUpdateEntrancePresenter(view: FirmwareUpdateEntranceContract.View) : BasePresenter<FirmwareUpdateEntranceContract.View, IModel>(view, null), TagProvider,
    FirmwareUpdateEntranceContract.Presenter {
    /**
     * Reacts to disconnection and nothing else; the annotation asks for main-thread delivery
     * because the handler calls the view.
     */
    private val eventObserver = object : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        override fun onConnectionStateChanged(device: Device) {
            if (device.isDisconnected) {
                getView()?.onGimbalDisconnected()
            }
        }
    }

    /**
     * A new operator is created on each prepare call; it is released on detach and cancelled by
     * cancelPreparing.
     */
    private var versionChecker: FirmwareVersionOperator? = null
    /**
     * Set true when prepare gets past the POCKET_V check and cleared by onNewest or
     * cancelPreparing; onAttachView reads it before starting a pending auto-update.
     */
    private var isPrepared = false
    /**
     * The device's current version text, computed in onGetResult and handed to the view on
     * navigation; it is empty when the cache holds no version.
     */
    private var versionName = ""
    /**
     * The first server entry from onCheckResult; redownload does nothing until this is set.
     */
    private var fileInfo: FileVerInfo.Cell? = null
    /**
     * Reset in prepare and set by the version-read callbacks before onGetResult reads it for the
     * WG2X and G6_PLUS gates; onCheckResult also reads it to choose Wi-Fi hand-off or download.
     */
    private var isSupportWifiUpgrade = false
    /**
     * Consumed on the next attach and then cleared, so it triggers at most one prepare.
     */
    private var autoUpdateType: Firmware.Type? = null
    /**
     * The observer is registered before the list is built, and the pending auto-update runs last.
     * If a preparation is already marked, the pending type is kept for a later attach.
     */
    override fun onAttachView() {
        Ble.getInstance().registerObserver(eventObserver)
        handleSupportUpdateTypeList()
        autoUpdateType?.let {
            if (!isPrepared) {
                prepare(it)
                autoUpdateType = null
            }
        }
    }

    override fun onDetachView() {
        Ble.getInstance().unregisterObserver(eventObserver)

        versionChecker?.release()
    }

    /**
     * The flag is cleared before cancelling, so a later attach with a pending auto-update may
     * prepare again.
     */
    override fun cancelPreparing() {
        isPrepared = false
        versionChecker?.cancel()
    }

    /**
     * The type is only stored; it takes effect at the next onAttachView, not immediately.
     */
    override fun setAutoUpdate(type: Firmware.Type) {
        autoUpdateType = type
    }

    /**
     * Picks one of three branches: remote model, multi-camera product, or everything else. GIMBAL
     * is added first whenever its upgrade mode is >= 0. With no device, the view gets no list.
     * Example: an ordinary product whose GIMBAL and BLUETOOTH modes are >= 0 and others negative
     * yields [GIMBAL, BLUETOOTH].
     */
    private fun handleSupportUpdateTypeList() {
        val list = ArrayList<Firmware.Type>()
        device?.let {
            if (it.product.getUpgradeMode(Firmware.Type.GIMBAL) >= 0) {
                list.add(Firmware.Type.GIMBAL)
            }
            // For the remote model, REMOTE and BLUETOOTH are added without checking their upgrade
            // modes.
            if (it.product.model == FYProduct.Model.REMOTE) {
                list.add(Firmware.Type.REMOTE)
                list.add(Firmware.Type.BLUETOOTH)

                getView()?.onDataSetChange(list)
            } else if (it.product.propConnectingCamera.support && it.product.propConnectingCamera.isMultiCameraFirmware) {

                // A cached camera type skips the read, and the list is sent synchronously without
                // a loading indicator.
                val cache = BleManager.instance.getCache(it)
                if (null == cache.keyboardSupportCameraType) {
                    getView()?.showLoading()
                    // read the camera type supported by the keyboard before building the list
                    val builder = BleManager.instance.getCommunicator(it).obtainGeneralRequestBuilder()
                    // If the read fails, the list is still built with the fallback camera type and
                    // the loading indicator is hidden.
                    builder.addRequest(GetRequest(16))
                    // Int.MAX_VALUE is passed as the priority.
                    builder.setPriority(Int.MAX_VALUE)
                    builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
                        override fun onSuccess(responses: List<ResponseEvent>) {
                            // The list captured from the outer call already holds GIMBAL if it
                            // qualified, so camera entries follow it.
                            handleMultiCameraFirmware(it, list)
                            getView()?.hideLoading()
                        }

                        override fun onFail(msg: MutableList<ResponseEvent>?) {
                            handleMultiCameraFirmware(it, list)
                            getView()?.hideLoading()
                        }
                    })
                    builder.buildAndExecGet()
                } else {
                    handleMultiCameraFirmware(it, list)
                }
            } else {
                if (it.product.getUpgradeMode(Firmware.Type.KEYBOARD) >= 0) {
                    list.add(Firmware.Type.KEYBOARD)
                }
                if (it.product.getUpgradeMode(Firmware.Type.BLUETOOTH) >= 0) {
                    list.add(Firmware.Type.BLUETOOTH)
                }

                if (it.product.getUpgradeMode(Firmware.Type.ICONS) >= 0 && InternalFuncUtils.isInternalFuncEnabled()) {
                    list.add(Firmware.Type.ICONS)
                }

                if (it.product.getUpgradeMode(Firmware.Type.USB_HUB) >= 0) {
                    list.add(Firmware.Type.USB_HUB)
                }
                getView()?.onDataSetChange(list)
            }
        }
    }

    /**
     * A null cached type is treated as 1, so it maps to SONY, as does every value other than 2 and
     * 3. Example: type 3 adds CANON, then BLUETOOTH, ICONS and USB_HUB depending on their modes.
     * KEYBOARD is never added in this branch.
     */
    private fun handleMultiCameraFirmware(device: BleDevice, list: ArrayList<Firmware.Type>) {
        when (BleManager.instance.getCache(device).keyboardSupportCameraType ?: 1) {
            2 -> {
                list.add(Firmware.Type.PANASONIC)
            }
            3 -> {
                list.add(Firmware.Type.CANON)
            }
            else -> {
                list.add(Firmware.Type.SONY)
            }
        }
        if (device.product.getUpgradeMode(Firmware.Type.BLUETOOTH) >= 0) {
            list.add(Firmware.Type.BLUETOOTH)
        }

        if (device.product.getUpgradeMode(Firmware.Type.ICONS) >= 0 && InternalFuncUtils.isInternalFuncEnabled()) {
            list.add(Firmware.Type.ICONS)
        }

        if (device.product.getUpgradeMode(Firmware.Type.USB_HUB) >= 0) {
            list.add(Firmware.Type.USB_HUB)
        }
        getView()?.onDataSetChange(list)
    }

    /**
     * A POCKET_V gimbal whose cached version code is below 1049, or unknown and so treated as -1,
     * goes straight to the newest prompt without marking the preparation. Otherwise one of two
     * reads starts, and each of its outcomes continues to onGetResult.
     */
    override fun prepare(type: Firmware.Type) {
        device?.let {
            if (type === Firmware.Type.GIMBAL && it.product.model == FYProduct.Model.POCKET_V) {
                val firmwareVersion = BleManager.instance.getCache(it).getFirmwareVersion(type)
                if ((firmwareVersion?.versionCode() ?: -1) < 1049) {
                    onNewest()
                    return
                }
            }
            isPrepared = true
            // Any operator from an earlier prepare is replaced here without being released.
            versionChecker = FirmwareVersionOperator(getType(type), MyUpdateCallback(it, type))
            getView()?.showReadingFirmwareVersion()
            // Reset so a value from an earlier type cannot carry into this one before the read
            // completes.
            isSupportWifiUpgrade = false
            val communicator = BleManager.instance.getCommunicator(it)
            // A WG2X gimbal uses this parameter read instead of the firmware-version requester.
            if (type === Firmware.Type.GIMBAL && FYProduct.Model.WG2X == it.product.model) {
                // a successful reply means the gimbal supports Wi-Fi upgrade
                val builder = communicator.obtainGeneralRequestBuilder()
                builder.addRequest(GetRequest(35))
                builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
                    override fun onSuccess(resps: MutableList<ResponseEvent>) {
                        isSupportWifiUpgrade = true
                        onGetResult(it, type)
                    }

                    override fun onFail(resps: MutableList<ResponseEvent>?) {
                        isSupportWifiUpgrade = false
                        onGetResult(it, type)
                    }
                })
                builder.buildAndExecGet()
            } else {
                ExtendedRequesterFactory().getFirmwareVersionRequester(it, type).getParams(false, object : OnGetCallback<FirmwareVersion> {
                    override fun onDataGet(params: FirmwareVersion) {
                        val protocolType = it.product.protocolType
                        // Protocol type 2 decides Wi-Fi support from upgrade mode 5. Other
                        // protocols use a fixed table; for example, BLUETOOTH on G6_PLUS gives
                        // true, while KEYBOARD on any model gives false.
                        if (2 == protocolType) {
                            isSupportWifiUpgrade = it.product.getUpgradeMode(type) == 5
                        } else {
                            isSupportWifiUpgrade = when (type) {
                                Firmware.Type.BLUETOOTH -> {
                                    it.product.model == FYProduct.Model.G6_PLUS || it.product.model == FYProduct.Model.WG2X
                                }
                                Firmware.Type.GIMBAL -> {
                                    it.product.model == FYProduct.Model.WG2X
                                }
                                else -> {
                                    false
                                }
                            }
                        }
                        onGetResult(it, type)
                    }

                    override fun onFail(msg: String) {
                        Logger.e(logTag(), msg)
                        // On a failed read, upgrade modes 5 and 4 both count as Wi-Fi support,
                        // while the protocol-2 success path accepts only 5.
                        isSupportWifiUpgrade = it.product.getUpgradeMode(type) == 5 || it.product.getUpgradeMode(type) == 4
                        onGetResult(it, type)
                    }

                })
            }
        }
    }

    /**
     * Fills versionName from the cache and applies model gates that end in onNewest. Otherwise the
     * flow continues to the server query. Example: a G6 gimbal with integer keyboard version code
     * 106 stops here because 106 < 107, but a G6 keyboard-type update with code 106 passes, since
     * that gate is < 106.
     */
    private fun onGetResult(device: BleDevice, type: Firmware.Type) {
        val cache = BleManager.instance.getCache(device)
        val keyboardFirmwareVersion = cache.getFirmwareVersion(Firmware.Type.KEYBOARD)
        val model = device.product.model
        when (type) {
            Firmware.Type.GIMBAL -> {
                versionName = getFinalVersionStr(cache.getFirmwareVersion(Firmware.Type.GIMBAL))
                if (model == FYProduct.Model.G6_PLUS) {
                    // On G6_PLUS, gimbal updates are offered only when internal functions are
                    // enabled.
                    if (!InternalFuncUtils.isInternalFuncEnabled()) {
                        onNewest()
                        return
                    }
                } else if (model == FYProduct.Model.G6) {
                    if (keyboardFirmwareVersion != null && keyboardFirmwareVersion.isInt() && keyboardFirmwareVersion.versionCode() < 107) {
                        onNewest()
                        return
                    }
                } else if (model == FYProduct.Model.WG2X && !isSupportWifiUpgrade) {
                    onNewest()
                    return
                }
            }
            Firmware.Type.BLUETOOTH -> {
                versionName = getFinalVersionStr(cache.getFirmwareVersion(Firmware.Type.BLUETOOTH))
                if (model == FYProduct.Model.G6_PLUS || model == FYProduct.Model.WG2X) {
                    if (!isSupportWifiUpgrade) {
                        onNewest()
                        return
                    }
                }
            }
            Firmware.Type.KEYBOARD, Firmware.Type.PANASONIC, Firmware.Type.SONY, Firmware.Type.CANON -> {
                // Under protocol 2, the selected type's own cached version is formatted; otherwise
                // the keyboard version is shown for all four of these types.
                versionName = if (2 == BleManager.instance.activeDevice!!.product.protocolType) {
                    cache.getFirmwareVersion(type)?.let { firmware ->
                        GimbalUtils.getFirmwareVersionStr(type, firmware.versionCode())
                    } ?: ""
                } else {
                    getFinalVersionStr(keyboardFirmwareVersion)
                }

                if (model == FYProduct.Model.G6 && keyboardFirmwareVersion != null && keyboardFirmwareVersion.isInt() && keyboardFirmwareVersion.versionCode() < 106) {
                    onNewest()
                    return
                }
            }
            Firmware.Type.ICONS -> {
                versionName = getFinalVersionStr(cache.getFirmwareVersion(Firmware.Type.ICONS))
            }
            Firmware.Type.REMOTE -> {
                versionName = getFinalVersionStr(cache.getFirmwareVersion(Firmware.Type.REMOTE))
            }
            Firmware.Type.USB_HUB -> {
                versionName = getFinalVersionStr(cache.getFirmwareVersion(Firmware.Type.USB_HUB))
            }
            else -> {

            }
        }
        // Types in the empty branch leave versionName as an earlier preparation set it.
        queryVersionInfoFromServer(device, type)
    }

    private fun queryVersionInfoFromServer(device: BleDevice, type: Firmware.Type) {
        // Spaces are removed and letters upper-cased with an English locale so the result does not
        // depend on the device language; for example "G6 Plus" becomes "G6PLUS". A false result or
        // a missing operator ends in the newest prompt.
        val modelName = device.product.model.modelName.replace(" ", "").uppercase(Locale.ENGLISH)
        if (versionChecker?.check(modelName, getSt(type)) != true) {
            onNewest()
        }
    }

    /**
     * Ends a preparation: clears the flag, drops the loading indicator and tells the user no
     * update is offered.
     */
    private fun onNewest() {
        isPrepared = false
        getView()?.hideLoading()
        getView()?.showNewestPrompt()
    }

    /**
     * Integer versions are formatted through GimbalUtils using the version's own type; other
     * versions use toString; null yields an empty string.
     */
    private fun getFinalVersionStr(version: FirmwareVersion?): String {
        version?.let {
            return if (it.isInt()) {
                GimbalUtils.getFirmwareVersionStr(it.type, it.versionCode())
            } else it.toString()
        }
        return ""
    }

    /**
     * Only the three camera types get their own values; every other type passes -1 to the check.
     */
    private fun getSt(firmwareType: Firmware.Type): Int {
        return when (firmwareType) {
            Firmware.Type.PANASONIC -> {
                2
            }
            Firmware.Type.SONY -> {
                0
            }
            Firmware.Type.CANON -> {
                1
            }
            else -> {
                -1
            }
        }
    }

    /**
     * GIMBAL, BLUETOOTH, ICONS and USB_HUB each get their own key; every other type, including
     * KEYBOARD, REMOTE and the camera types, shares the default key.
     */
    private fun getType(firmwareType: Firmware.Type): String {
        return when (firmwareType) {
            Firmware.Type.GIMBAL -> {
                "GIMBAL"
            }
            Firmware.Type.BLUETOOTH -> {
                "LYB"
            }
            Firmware.Type.ICONS -> {
                "AJBICON"
            }
            Firmware.Type.USB_HUB -> {
                "USBHUB"
            }
            else -> {
                "AJB"
            }
        }
    }


    /**
     * Retries with the entry kept from the last check result; before any result arrives, nothing
     * happens.
     */
    override fun redownload() {
        fileInfo?.let {
            getView()?.showDownloadingFirmware()
            versionChecker?.download(it)
        }
    }

    /**
     * Holds the device and type of the preparation that created it, so later callbacks use those
     * values even after another prepare call.
     */
    private inner class MyUpdateCallback(private val device: BleDevice, private val type: Firmware.Type) : FirmwareVersionOperator.UpdateCallback {
        override fun onFail(checker: FirmwareVersionOperator, code: Int) {
            // Codes 5 and 6 show a download failure, from which redownload can retry; any other
            // code is treated as no update available.
            if (code == 5 || code == 6) {
                getView()?.hideLoading()
                getView()?.showDownloadFailed()
            } else {
                onNewest()
            }
        }

        override fun onCheckResult(checker: FirmwareVersionOperator, localFile: File?, infos: List<FileVerInfo.Cell>) {
            // Only the first server entry is used; an empty list means nothing newer is offered.
            if (infos.isEmpty()) {
                onNewest()
            } else {
                fileInfo = infos[0]
                // The Wi-Fi path navigates without downloading; otherwise the file is downloaded
                // and onDownloadComplete handles navigation.
                if (isSupportWifiUpgrade) {
                    getView()?.hideLoading()
                    getView()?.navigationToWifiMode(fileInfo!!, versionName, type)
                } else {
                    getView()?.showDownloadingFirmware()
                    versionChecker?.download(fileInfo!!)
                }
            }
        }

        /**
         * A Bluetooth update on SPG2 goes to its own screen; every other case goes to BLE mode
         * with the local file path.
         */
        override fun onDownloadComplete(checker: FirmwareVersionOperator, file: File) {
            getView()?.hideLoading()
            if (type === Firmware.Type.BLUETOOTH && device.product.model == FYProduct.Model.SPG2) {
                getView()?.navigationToSpg2BleUpdate(fileInfo!!, versionName, file.absolutePath)
            } else {
                getView()?.navigationToBleMode(fileInfo!!, versionName, type, file.absolutePath)
            }
        }

        /**
         * Progress is passed to the view unchanged.
         */
        override fun onDownloadProgress(checker: FirmwareVersionOperator, progress: Int) {
            getView()?.updateDownloadProgress(progress)
        }
    }
}
