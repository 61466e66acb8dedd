/*
 * Declares a camera-state model that requests parameters, cycles camera modes and reports changes
 * through OnCameraPamaraListener, with its lifetime tied to SimpleLifecycle.
 */
package com.telnevia.gimbal.model

interface CameraParamsModel: SimpleLifecycle {

    fun getParams()

    fun switchCameraMode()

    fun setCameraParamsListener(listener: OnCameraPamaraListener)

    fun isCameraTypeGet(): Boolean

    fun isCameraConnected(): Boolean

    /**
     * 获取连接的相机模块的型号
     */
    fun getConnectedCameraTypeName(): String

    /**
     * 手柄是否支持连接相机
     */
    fun supportConnectCamera(): Boolean

    /**
     * 获取手柄支持连接的相机类型
     */
    fun getSupportCameraType()

    /**
     * 获取手柄固件版本号
     */
    fun getKeyboardFirmwareVersion()

    /**
     * The implementation calls onSupportCameraTypeGet with null when the support-type query gives
     * up, and calls onSupportCameraTypeReading each time a query starts waiting.
     */
    interface OnCameraPamaraListener {

        /**
         * 相机模式改变回调
         */
        fun onCameraModeChange(model: Int, mode: Int)

        /**
         * 获取支持的相机模块类型成功
         */
        fun onSupportCameraTypeGet(supportType: Int?)

        fun onCameraConnectionSateChange(connected: Boolean)

        fun onSupportCameraTypeReading()
    }

    companion object {
        /**
         * switchCameraMode steps through these values in order and wraps back to MODE_PHOTO.
         */
        const val MODE_PHOTO = 0x01
        const val MODE_VIDEO = 0x02
        const val MODE_TIME_LAPSE = 0x03
    }
}
