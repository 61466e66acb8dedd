/*
 * Checks each upgradeable firmware on a connected BLE device against the latest version published
 * in the cloud and reports when a newer one exists. check clears the shared version table and
 * stores the callback. For each firmware type whose upgrade mode is non-negative, it then reads
 * the device's version and asks the cloud about the matching file type. For keyboard firmware, the
 * supported camera type is read first to choose the type and the st value. Every reply writes the
 * device and server versions into Gimbal.instance.firmwareVersions; all queries run
 * asynchronously, so the order of replies is not fixed.
 */
package com.telnevia.gimbal.model

import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware.Type
import com.telnevia.ble.entity.FirmwareVersion
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.factory.ExtendedRequesterFactory
import com.telnevia.data.remote.CloudRequester
import com.telnevia.data.remote.entity.FileVerInfo
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.util.GimbalUtils
import com.snail.commons.utils.Logger
import com.snail.commons.utils.VersionUtils
import com.snail.network.callback.RequestCallback
import okhttp3.Response
import java.util.Locale

/**
 * 固件新版本检测器
  */
class FirmwareNewVersionChecker {

    val device: BleDevice
    /**
     * Set by check and nulled after its first use, so it fires at most once per check. The event
     * bus post still happens for every newer firmware.
     */
    internal var hasNewCallback: ((Type) -> Unit)? = null
    internal val cloudRequester = CloudRequester()
    private val requesterFactory = ExtendedRequesterFactory()

    constructor(device: BleDevice) {
        this.device = device
    }

    fun check(hasNewCallback: (firmwareType: Type) -> Unit) {
        // Replies are not tied to a particular check call: they write into this same table and use
        // whichever callback is current when they arrive.
        Gimbal.instance.firmwareVersions.clear()
        this.hasNewCallback = hasNewCallback
        // A negative upgrade mode skips that firmware type entirely.
        if (device.product.getUpgradeMode(Type.GIMBAL) >= 0) {
            queryVersion("GIMBAL", -1, Type.GIMBAL)
        }
        if (device.product.getUpgradeMode(Type.KEYBOARD) >= 0) {
            queryKeyboardVersion()
        }
        if (device.product.getUpgradeMode(Type.BLUETOOTH) >= 0) {
            queryVersion("LYB", -1, Type.BLUETOOTH)
        }
        if (device.product.getUpgradeMode(Type.ICONS) >= 0) {
            queryVersion("AJBICON", -1, Type.ICONS)
        }
        if (device.product.getUpgradeMode(Type.USB_HUB) >= 0) {
            queryVersion("USBHUB", -1, Type.USB_HUB)
        }
    }

    private fun queryKeyboardVersion() {
        if (device.product.propConnectingCamera.support && device.product.propConnectingCamera.isMultiCameraFirmware) {
            requesterFactory.getMixParamsRequester(device, mutableListOf("keyboardSupportCameraType"))
                .getParams(false, object : OnGetCallback<Map<String, Any>> {
                    override fun onDataGet(params: Map<String, Any>) {
                        // st stays 1 only for value 3. Value 1 gives st 0, value 2 gives st 2, and
                        // anything else, including a missing key, gives st -1 with the plain
                        // KEYBOARD type; for example, value 2 leads to queryVersion("AJB", 2,
                        // PANASONIC).
                        var st = 1
                        val type: Type
                        // 1：索尼,2：松下,3：佳能
                        when (params["keyboardSupportCameraType"]) {
                            1 -> {
                                st = 0
                                type = Type.SONY
                            }

                            2 -> {
                                st = 2
                                type = Type.PANASONIC
                            }

                            3 -> {
                                type = Type.CANON
                            }

                            else -> {
                                st = -1
                                type = Type.KEYBOARD
                            }
                        }
                        Logger.d(
                            TAG,
                            "按键板的固件类型：" + type.description
                        )
                        queryVersion("AJB", st, type)
                    }

                    // On failure no keyboard version query is made, so keyboard firmware is
                    // neither recorded nor reported for this check.
                    override fun onFail(msg: String) {
                        Logger.e(
                            TAG,
                            "按键板的固件类型读取失败：$msg"
                        )
                    }
                })
        } else {
            // Boards without multi-camera firmware always query the plain KEYBOARD type with st
            // -1.
            queryVersion("AJB", -1, Type.KEYBOARD)
        }
    }

    private fun queryVersion(fileType: String, st: Int, firmwareType: Type) {
        requesterFactory.getFirmwareVersionRequester(device, firmwareType)
            .getParams(false, object : OnGetCallback<FirmwareVersion> {
                override fun onDataGet(params: FirmwareVersion) {
                    // Non-integer versions use the device's version name as is; integer codes are
                    // formatted per type by GimbalUtils.
                    val versionStr =
                        if (!params.isInt()) params.versonName()
                        else GimbalUtils.getFirmwareVersionStr(params.type, params.versionCode())
                    Logger.d(
                        TAG,
                        "读取到固件版本---类型：${params.type}, 版本号：$versionStr"
                    )
                    // The server column stays empty until the cloud replies. Entries are keyed by
                    // the type the device reported, not by firmwareType.
                    Gimbal.instance.firmwareVersions.set(
                        params.type,
                        versionStr,
                        ""
                    )

                    // 过滤指定版本
                    if (firmwareType == Type.GIMBAL && device.product.model == FYProduct.Model.POCKET_V && params.versionCode() < 1049) {
                        return
                    }

                    cloudRequester.getFileVerInfo(
                        product = device.product.model.modelName.replace(" ", "").uppercase(Locale.ENGLISH),
                        type = fileType,
                        st = st,
                        list = false,
                        callback = object : RequestCallback<FileVerInfo> {

                            override fun onSuccess(response: Response, convertedBody: FileVerInfo?) {
                                // Only the first result entry is used; a null or empty body leaves
                                // the server column empty.
                                convertedBody?.result?.takeIf { it.isNotEmpty() }?.get(0)?.also {
                                    Logger.d(
                                        TAG,
                                        "服务器固件版本---类型：$fileType, 版本号：" + it.version
                                    )
                                    Gimbal.instance.firmwareVersions.set(
                                        params.type,
                                        versionStr,
                                        if (it.isActive) it.version else versionStr
                                    )
                                    // A negative compareVersion result is treated as the device
                                    // version being behind the active server version.
                                    if (it.isActive && VersionUtils.compareVersion(
                                            versionStr,
                                            it.version
                                        ) < 0
                                    ) {
                                        hasNewCallback?.invoke(params.type)
                                        hasNewCallback = null
                                        Gimbal.instance.eventBus.post("com.telnevia.gimbal.HAS_NEW_FIRMWARE")
                                    }
                                }
                            }
                            override fun onError(t: Throwable) {
                                // Errors are only logged; the table keeps the empty server entry
                                // written earlier.
                                Logger.e(TAG, t.message ?: "", t)
                            }
                        }
                    )
                }

                override fun onFail(msg: String) {
                    Logger.e(TAG, "固件版本读取失败：$msg")
                }
            })
    }

    companion object {
        private const val TAG = "FirmwareNewVersionChecker"
    }
}
