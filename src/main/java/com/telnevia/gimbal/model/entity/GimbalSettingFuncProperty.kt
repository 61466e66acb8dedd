/*
 * Holds visibility flags for gimbal setting functions, each shown by default except shooting
 * scene, and carries them across a Parcel. showAll and hideAll flip every flag at once through
 * reflection, while writeToParcel and the Parcel constructor move them one by one in a shared
 * fixed order.
 */
package com.telnevia.gimbal.model.entity

import android.os.Parcel
import android.os.Parcelable

class GimbalSettingFuncProperty() : Parcelable {

    var showEnterJoystick = true
    var showFollowMode = true
    var showMotorStrength = true
    var showFollowSetting = true
    var showJoystickSetting = true
    var showAutoRotation = true
    var showHorizontalCalibration = true
    var showTriggerSetting = true
    var showModeKeySetting = true
    var showRestoreDefaultSettings = true
    var showShootingScene = false

    /**
     * Walks this class's declared fields and sets only those whose current value is a Boolean, so
     * every show flag changes without being listed; fields of other types, such as the static
     * CREATOR, are skipped by the type check.
     */
    private fun setAllVisible(visible: Boolean) {
        try {
            javaClass.declaredFields.forEach {
                // Kotlin backing fields are private on the JVM, so get and set would throw without
                // this.
                it.isAccessible = true
                val value = it.get(this)
                if (value is Boolean) {
                    it.set(this, visible)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun showAll() {
        setAllVisible(true)
    }

    fun hideAll() {
        setAllVisible(false)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order differs from declaration order, with shooting scene fourth; the Parcel
        // constructor must read in exactly this order, or values land in the wrong flags.
        dest.writeInt(if (showEnterJoystick) 1 else 0)
        dest.writeInt(if (showFollowMode) 1 else 0)
        dest.writeInt(if (showMotorStrength) 1 else 0)
        dest.writeInt(if (showShootingScene) 1 else 0)
        dest.writeInt(if (showFollowSetting) 1 else 0)
        dest.writeInt(if (showJoystickSetting) 1 else 0)
        dest.writeInt(if (showAutoRotation) 1 else 0)
        dest.writeInt(if (showHorizontalCalibration) 1 else 0)
        dest.writeInt(if (showTriggerSetting) 1 else 0)
        dest.writeInt(if (showModeKeySetting) 1 else 0)
        dest.writeInt(if (showRestoreDefaultSettings) 1 else 0)
    }

    /**
     * Starts from the no-argument defaults, then overwrites each flag; any int other than 1 reads
     * as false, so 0 and any other value mean hidden.
     */
    constructor(source: Parcel) : this() {
        showEnterJoystick = (source.readInt() == 1)
        showFollowMode = (source.readInt() == 1)
        showMotorStrength = (source.readInt() == 1)
        showShootingScene = (source.readInt() == 1)
        showFollowSetting = (source.readInt() == 1)
        showJoystickSetting = (source.readInt() == 1)
        showAutoRotation = (source.readInt() == 1)
        showHorizontalCalibration = (source.readInt() == 1)
        showTriggerSetting = (source.readInt() == 1)
        showModeKeySetting = (source.readInt() == 1)
        showRestoreDefaultSettings = (source.readInt() == 1)
    }


    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<GimbalSettingFuncProperty> {
            override fun createFromParcel(source: Parcel): GimbalSettingFuncProperty {
                return GimbalSettingFuncProperty(source)
            }

            override fun newArray(size: Int): Array<GimbalSettingFuncProperty?> {
                return arrayOfNulls(size)
            }
        }
    }

}
