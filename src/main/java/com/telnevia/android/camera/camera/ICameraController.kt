package com.telnevia.android.camera.camera

import android.os.Message
import com.telnevia.android.camera.entity.FaceData

/**
 * Callbacks and flash modes of the camera controller.
 */
interface ICameraController {

    interface AutoFocusCallBack {
        fun focusStart(msg: Message)
        fun focusComplete()
        fun focusError()
    }

    interface FaceDetectCallBack {
        fun onClearFace()
        fun onDrawFace(rect: FaceData)
    }

    interface CameraControllerCallback {
        fun onHighSpeedSessionCreated()
        fun onCameraOpenError()
        fun onCameraSessionError()
        fun onTakePictureCompleted()
        fun onCaptureFrame()
    }

    companion object {
        // 闪光灯模式, 与 Constants.FLASH_* 相同
        const val FLASH_OFF = 0
        const val FLASH_ON = 1
        const val FLASH_TORCH = 2
        const val FLASH_AUTO = 3
    }
}
