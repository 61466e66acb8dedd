package com.telnevia.objtrack

/**
 * Extends the base callback with Bluetooth state, track mode, tracking and touch notifications,
 * and joystick or installation refresh requests.
 */
interface ObjectTrackViewCallback : ObjectTrackCallback {

    fun getIsBlutoothOK(): Boolean

    fun getTrackMode(): Int

    fun onTrakingStatus(isTraking: Boolean)

    fun setIsTou(isTou: Boolean)

    fun setIsTouchUp(isTouchUp: Boolean)

    fun onRefreshJoystickSetting()

    fun onRefreshInstallationMethod()
}
