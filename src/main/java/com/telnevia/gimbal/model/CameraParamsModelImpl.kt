/*
 * Tracks a device's camera state over BLE. The observer registered in onCreate updates mode,
 * model, firmware type, connection flag and supported camera type from responses, and forwards
 * each change to the listener. getParams, switchCameraMode and getSupportCameraType send requests
 * through this device's communicator. Enabling notifications triggers getParams and
 * getSupportCameraType automatically. onCreate and onDestroy must be paired so that the observer
 * does not stay registered.
 */
package com.telnevia.gimbal.model

import android.os.Handler
import com.telnevia.ble.BleManager
import com.telnevia.ble.callback.SimpleBleEventObserver
import com.telnevia.ble.data.CameraMode
import com.telnevia.ble.data.KeyboardWifiState
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.entity.ResponseEvent
import com.telnevia.ble.request.GetRequest
import com.telnevia.ble.request.SetRequest
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import com.snail.easyble.core.Ble
import com.snail.easyble.core.Device
import java.util.UUID

class CameraParamsModelImpl(val device: BleDevice): CameraParamsModel {

    /**
     * -1 until a response with id 49 arrives; getConnectedCameraTypeName answers "Unknown" while
     * it is negative.
     */
    private var cameraModel: Int
    private var firmwareType: Int
    /**
     * 0 before any response, so the first switch requests mode 1.
     */
    private var cameraMode: Int
    private var isConnected: Boolean
    private var onCameraPamaraListener: CameraParamsModel.OnCameraPamaraListener?
    private var supportCameraType: Int
    /**
     * Counts consecutive support-type query timeouts; it is reset on a reply or after the third
     * timeout.
     */
    private var count: Int
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the timeout and
     * the delayed request run there.
     */
    private val handler = Handler()
    private val communicator = BleManager.instance.getCommunicator(device)

    init {
        cameraModel = -1
        firmwareType = -1
        cameraMode = 0
        isConnected = false
        onCameraPamaraListener = null
        supportCameraType = -1
        count = 0
    }

    private val eventObserver = object : SimpleBleEventObserver() {
        @InvokeThread(RunOn.MAIN)
        override fun onResponseEvent(event: ResponseEvent) {
            // Failed responses are ignored entirely, and so are responses with respType 1,
            // whatever their id.
            if (event.result) {
                when (event.respType) {
                    1 -> return
                }
                // Only ids 49, 18, 16 and 58 change state; any other id is dropped.
                when (event.reqRespId) {
                    49 -> {
                        (event.data as CameraMode).also {
                            // Fields are updated before the listener call, so a listener that
                            // reads getConnectedCameraTypeName sees the new values.
                            cameraMode = it.mode
                            cameraModel = it.model
                            firmwareType = it.fwType
                            onCameraPamaraListener?.onCameraModeChange(cameraModel, cameraMode)
                        }
                    }
                    18 -> {
                        (event.data as KeyboardWifiState).also {
                            // Only state 1 counts as connected; any other value marks the camera
                            // as disconnected.
                            isConnected =
                                it.state == 1
                            onCameraPamaraListener?.onCameraConnectionSateChange(isConnected)
                            // On protocol type 2, each connected report schedules a request 49
                            // after 800 ms; these posts are never cancelled.
                            if (isConnected && device.product.protocolType ==
                                    2) {
                                handler.postDelayed(object :Runnable {
                                    override fun run() {
                                        communicator.obtainGeneralRequestBuilder().apply {
                                            addRequest(GetRequest(49))
                                        }.buildAndExecGet()
                                    }
                                }, 800)
                            }
                        }
                    }
                    // Ids 16 and 58 are handled identically: the pending timeout is cancelled, the
                    // retry count is reset and the value is stored and reported.
                    16 -> {
                        count = 0
                        handler.removeCallbacks(queryCameraTypeTimeoutRunnable)
                        supportCameraType = event.data as Int
                        onCameraPamaraListener?.onSupportCameraTypeGet(supportCameraType)
                    }
                    58 -> {
                        count = 0
                        handler.removeCallbacks(queryCameraTypeTimeoutRunnable)
                        supportCameraType = event.data as Int
                        onCameraPamaraListener?.onSupportCameraTypeGet(supportCameraType)
                    }
                }
            }
        }

        @InvokeThread(RunOn.MAIN)
        override fun onNotificationChanged(device: Device, tag: String, serviceUuid: UUID,
                                           characteristicUuid: UUID,descriptorUuid: UUID,
                                           isEnabled: Boolean) {
            // Only enabling triggers the queries; disabling does nothing.
            if (isEnabled) {
               getParams()
                getSupportCameraType()
            }
        }
    }

    /**
     * 查询支持的相机类型超时任务
     */
    private val queryCameraTypeTimeoutRunnable = object: Runnable {
        // Each timeout adds one; on the first and second it retries the query, and on the third it
        // resets the count and reports null.
        override fun run() {
            count++
            if (count >= 3) {
                count = 0
                onCameraPamaraListener?.onSupportCameraTypeGet(null)
            } else {
                doGetSupportCameraType()
            }
        }

    }

    /**
     * Request 18 is sent for every device; request 49 is sent only for protocol type 2.
     */
    override fun getParams() {
        //查询相机连接状态
        communicator.obtainGeneralRequestBuilder().apply {
            addRequest(GetRequest(18))
        }.buildAndExecGet()
        if (device.product.protocolType == 2) {
            communicator.obtainGeneralRequestBuilder().apply {
                addRequest(GetRequest(49))
            }.buildAndExecGet()
        }
    }

    override fun switchCameraMode() {
        // The mode is not switched while no camera is reported as connected.
        if (!isConnected) {
            return
        }
        // Example: protocol type 2, mode 2 and model 0x03E9 give 3; a model without delay support
        // wraps to 1.
        var nextMode = cameraMode + 1
        if (device.product.protocolType == 2) {
            if (!isSupportDelay(cameraModel)) {
                if (nextMode > 2) {
                    nextMode = CameraParamsModel.MODE_PHOTO
                }
            } else {
                if (nextMode > 3) {
                    nextMode = CameraParamsModel.MODE_PHOTO
                }
            }
        } else {
            // On other protocol types, model 0x02 cycles through two modes and every other model
            // cycles through three.
            if (cameraModel == 0x02) {
                if (nextMode > 2) {
                    nextMode = CameraParamsModel.MODE_PHOTO
                }
            } else {
                if (nextMode > 3) {
                    nextMode = CameraParamsModel.MODE_PHOTO
                }
            }
        }
        // Only the set request is sent; cameraMode stays unchanged until a response with id 49
        // arrives, so quick repeated calls all compute from the old mode.
        communicator.obtainGeneralRequestBuilder().apply {
            addRequest(SetRequest(49, CameraMode(cameraModel, nextMode)))
        }.buildAndExecSet()
    }

    override fun setCameraParamsListener(listener: CameraParamsModel.OnCameraPamaraListener) {
        onCameraPamaraListener = listener
    }

    override fun onCreate() {
        Ble.instance.registerObserver(eventObserver)
    }

    override fun onDestroy() {
        Ble.instance.unregisterObserver(eventObserver)
    }

    override fun isCameraTypeGet(): Boolean {
        // G6 and WG2X count as known even when no support type has been read.
        return supportCameraType != -1 || device.product.model == FYProduct.Model.G6
                || device.product.model == FYProduct.Model.WG2X
    }

    override fun isCameraConnected(): Boolean {
        return isConnected
    }

    override fun supportConnectCamera(): Boolean {
        // Needs the product support flag and a cached gimbal firmware version code of at least
        // minGimbalVersion; a missing cached version counts as 0, so with minGimbalVersion 100 the
        // result is false.
        return device.product.propConnectingCamera.support && BleManager.instance.getCache(device).getFirmwareVersion(Firmware.Type.GIMBAL)?.versionCode() ?: 0 >=  device.product.propConnectingCamera.minGimbalVersion

    }

    override fun getSupportCameraType() {
        // Non-multi-camera firmware returns without sending any request, and the listener gets no
        // callback.
        if (!device.product.propConnectingCamera.isMultiCameraFirmware) {
            return
        }
        // The keyboard firmware request is issued before the support-type query.
        getKeyboardFirmwareVersion()
        doGetSupportCameraType()
    }

    override fun getKeyboardFirmwareVersion() {
        // Request 21 is sent only when the cache holds no keyboard firmware version.
        if (BleManager.instance.getCache(device).getFirmwareVersion(Firmware.Type.KEYBOARD) == null) {
            communicator.obtainGeneralRequestBuilder().apply {
                addRequest(GetRequest(21))
            }.buildAndExecGet()
        }
    }

    /**
     * True for the five listed values or any value at or above 0x07d0; for example, 0x07d0 gives
     * true and 0x03EA gives false.
     */
    private fun isSupportDelay(model: Int) = when (model) {
        0x03E9, 0x03F1, 0x03ee, 0x03F3, 0X03f4 -> true
        else -> model >= 0x07d0
    }

    /**
     * Protocol type 2 names the camera from firmwareType, and the G6 family names it from
     * cameraModel. For example, a G6_PLUS with cameraModel 0x0A falls back to supportCameraType,
     * and a value of 2 gives "Panasonic".
     */
    override fun getConnectedCameraTypeName(): String = when {
        cameraModel < 0 -> "Unknown"
        device.product.protocolType == 2 ->
            when (firmwareType) {
                0x03 -> "Sony"
                0x04 -> "Panasonic"
                0x05 -> "Canon"
                else -> "Unknown"
            }
        device.product.model == FYProduct.Model.G6 || device.product.model == FYProduct.Model.WG2X
                || device.product.model == FYProduct.Model.G6_PLUS -> when (cameraModel) {
                        0x00 -> "Unknown"
                        0x01 -> "GoPro"
                        0x02 -> "Sony"
                        0x04 -> "HiSilicon"
                        0x05, 0x06, 0x07 -> "GoPro7"
                        0x08 -> "SJCAM"
                        0x09 -> "yi"
                        else -> {
                            if (device.product.model == FYProduct.Model.G6_PLUS) {
                                when (supportCameraType) {
                                    1 -> "Sony"
                                    2 -> "Panasonic"
                                    3 -> "Canon"
                                    else -> "Unknown"
                                }
                            } else {
                                "Unknown"
                            }
                        }
                    }
        else -> "Unknown"
    }

    private fun doGetSupportCameraType() {
        // A cached value skips the request and is reported at once; this local shadows the field
        // until it is copied into the field.
        val supportCameraType = BleManager.instance.getCache(device).keyboardSupportCameraType ?: -1
        if (supportCameraType == -1) {
            onCameraPamaraListener?.onSupportCameraTypeReading()
            // Removing the pending timeout before posting keeps at most one timeout queued, even
            // across retries.
            handler.removeCallbacks(queryCameraTypeTimeoutRunnable)
            handler.postDelayed(queryCameraTypeTimeoutRunnable, 5000)
            communicator.obtainGeneralRequestBuilder().apply {
                addRequest(GetRequest(16))
                // The query goes out at the highest priority the builder accepts.
                setPriority(Int.MAX_VALUE)
            }.buildAndExecGet()
        } else {
            this.supportCameraType = supportCameraType
            onCameraPamaraListener?.onSupportCameraTypeGet(this.supportCameraType)

        }
    }

}
