/*
 * Works out which camera brands and camera models the current device can use, from the product's
 * per-brand camera lists and the firmware versions in the BleManager cache. getCameraBrandList
 * probes a fixed set of brand codes and keeps each one that has at least one usable camera.
 * getSupportCameraList(brand) first checks the camera type the device reports against that brand.
 * On a mismatch, the view is asked to show a firmware download dialog and no list is sent.
 * Otherwise, the filtered, name-sorted camera list goes to the view. With no device, nothing is
 * sent and the brand list is empty.
 */
package com.telnevia.gimbal.presenter

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.CameraInfo
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.GetRequest
import com.telnevia.gimbal.contract.ConfigureNetworkContract
import com.telnevia.gimbal.contract.ConfigureNetworkContract.View

class ConfigureNetworkPresenter(view: View) :
    BasePresenter<View, IModel>(view, null), ConfigureNetworkContract.Presenter {

    /**
     * The result keeps the probe order 1, 3, 4, 5, 6, 7, and brand 2 is never probed;
     * isNeedDownloadFirmware is not consulted here, so a listed brand can still raise the download
     * dialog once it is chosen.
     */
    override fun getCameraBrandList(): List<Int> {
        val cameraBrand = arrayListOf<Int>()
        this.device?.let { device ->
            if (getSupportCameraList(device, 1).isNotEmpty()) {
                cameraBrand.add(1)
            }
            if (getSupportCameraList(device, 3).isNotEmpty()) {
                cameraBrand.add(3)
            }
            if (getSupportCameraList(device, 4).isNotEmpty()) {
                cameraBrand.add(4)
            }
            if (getSupportCameraList(device, 5).isNotEmpty()) {
                cameraBrand.add(5)
            }
            if (getSupportCameraList(device, 6).isNotEmpty()) {
                cameraBrand.add(6)
            }
            if (getSupportCameraList(device, 7).isNotEmpty()) {
                cameraBrand.add(7)
            }
        }
        return cameraBrand
    }

    /**
     * 获取手机连接的相机列表
     */
    override fun getSupportCameraList(brand: Int) {
        device?.let { device ->
            // 根据相机品牌判断该品牌相机的固件是否需要更新
            if (isNeedDownloadFirmware(device, brand)) {
                // Returning here leaves the view's camera list untouched, and the dialog already
                // shown is the only feedback.
                return
            }
            if (device.product.propConnectingCamera.cameraInfos[brand] == null) {
                view?.showSupportCameraList(ArrayList())
            } else {
                view?.showSupportCameraList(getSupportCameraList(device, brand))
            }
        }
    }

    // 获取相机支持列表
    private fun getSupportCameraList(device: BleDevice, brand: Int): List<CameraInfo> {
        val cameraList = ArrayList<CameraInfo>()
        val cameraInfos = device.product.propConnectingCamera.cameraInfos[brand]
        if (cameraInfos != null) {
            val cache = BleManager.instance.getCache(device)
            // A firmware version missing from the cache counts as 0. For example, with no gimbal
            // version cached, a camera with minGimbalVersion 100 is filtered out.
            val gimbalVersion =
                cache.getFirmwareVersion(Firmware.Type.GIMBAL)?.versionCode() ?: 0
            // 3: Sony, 4: Panasonic, 5: Canon, 其他品牌使用键盘固件版本
            val keyboardVersion = if (brand == 3) {
                cache.getFirmwareVersion(Firmware.Type.SONY)?.versionCode() ?: 0
            } else if (brand == 4) {
                cache.getFirmwareVersion(Firmware.Type.PANASONIC)?.versionCode() ?: 0
            } else if (brand == 5) {
                cache.getFirmwareVersion(Firmware.Type.CANON)?.versionCode() ?: 0
            } else {
                cache.getFirmwareVersion(Firmware.Type.KEYBOARD)?.versionCode() ?: 0
            }
            val bleVersion = cache.getFirmwareVersion(Firmware.Type.BLUETOOTH)?.versionCode() ?: 0
            // A camera is kept only when all three versions meet or exceed its minimums. With
            // gimbal 120, keyboard 80 and bluetooth 50 against minimums 100, 90 and 40, it is
            // dropped because 80 < 90.
            cameraInfos.forEach { cameraInfo: CameraInfo ->
                // 判断固件版本是否支持
                if (gimbalVersion >= cameraInfo.minGimbalVersion &&
                    keyboardVersion >= cameraInfo.minKeyboardVersion &&
                    bleVersion >= cameraInfo.minBluetoothVersion
                ) {
                    cameraList.add(cameraInfo)
                }
            }
            // The list is sorted in place by name, so the view gets the cameras in alphabetical
            // order.
            if (cameraList.size > 1) {
                cameraList.sortBy { it.name }
            }
        }
        return cameraList
    }

    private fun isNeedDownloadFirmware(device: BleDevice, brand: Int): Boolean {
        // getCameraType gives -1 until a type is cached, so on that call brands 4 and 5 always
        // show the dialog, and brands 1 and 3 show it unless the model is exempt.
        val cameraType = getCameraType()
        when (brand) {
            // Brand 3 passes on a G6 or when the camera type is 0 or 1. Brand 5 passes only with
            // type 3, and brand 4 only with type 2. Brand 1 passes on G6 or WG2X, or with type 0,
            // 1, 5, 6 or 7. Any other brand never needs a download.
            3 -> {
                if (FYProduct.Model.G6 != device.product.model
                    && 0 != cameraType
                    && 1 != cameraType
                ) {
                    view?.showNeedDownloadFirmwareDialog(Firmware.Type.SONY, "Sony")
                    return true
                }
            }
            5 -> {
                if (cameraType != 3) {
                    view?.showNeedDownloadFirmwareDialog(Firmware.Type.CANON, "Canon")
                    return true
                }
            }
            4 -> {
                if (2 != cameraType) {
                    view?.showNeedDownloadFirmwareDialog(Firmware.Type.PANASONIC, "Panasonic")
                    return true
                }
            }
            1 -> {
                if (FYProduct.Model.G6 != device.product.model
                    && FYProduct.Model.WG2X != device.product.model
                    && 0 != cameraType
                    && 1 != cameraType
                    && 5 != cameraType
                    && 6 != cameraType
                    && 7 != cameraType
                ) {
                    view?.showNeedDownloadFirmwareDialog(Firmware.Type.SONY, "GoPro")
                    return true
                }
            }
        }
        return false
    }

    private fun getCameraType(): Int {
        // The cached keyboardSupportCameraType is returned when present. Otherwise a get request
        // 16 is sent and -1 comes back at once, without waiting for the reply.
        this.device?.let {
            val communicator = BleManager.instance.getCommunicator(it)
            val keyboardCache = BleManager.instance.getCache(it)
            // 缓存中的相机品牌
            keyboardCache.keyboardSupportCameraType?.let { cameraType -> return cameraType }
            // 主动获取相机
            val builder = communicator.obtainGeneralRequestBuilder()
            builder.addRequest(GetRequest(16))
            builder.buildAndExecGet()
            return -1
        }
        return -1
    }

}
