/*
 * Answers which advanced gimbal settings the current device offers, so the view can show or hide
 * each entry. Every support check returns false when there is no device. Otherwise it passes the
 * matching property of the device's product to supportProperty, and a null product means a null
 * property is passed. listenConnectionState hands the activity to the shared Gimbal instance to
 * enable its event listener.
 */
package com.telnevia.gimbal.presenter.advancesettings

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.gimbal.Gimbal
import com.telnevia.gimbal.contract.GimbalAdvanceSettingsContract

class GimbalAdvanceSettingsPresenter(view: GimbalAdvanceSettingsContract.View, var context: Context): BasePresenter<GimbalAdvanceSettingsContract.View, IModel>(view, null),
    GimbalAdvanceSettingsContract.Presenter {

    /**
     * The checks below follow the same pattern and differ only in the product property they read.
     */
    override fun supportJoystickControll(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propJoystickControll)
    }

    override fun supportRollControll(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propRollControll)
    }

    override fun supportCustomMotorStrength(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propCustomMotorStrength)
    }

    override fun supportTriggerKeyConfig(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propTriggerKeyConfig)
    }

    override fun supportModeKeyConfig(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propModeKeyConfig)
    }

    override fun supportAutoRotate(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propAutoRotate)
    }

    override fun supportJoystickSetting(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propJoystickSetting)
    }

    override fun supportHorizontalCalibration(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propHorizontalCalibration)
    }

    override fun supportShootingScene(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propShootingScene)
    }

    override fun supportLockCourseFollowMode(): Boolean {
        return device != null && device!!.supportProperty(device?.product?.propLockCourseFollowMode)
    }

    override fun supportMotorStrength(): Boolean {
        // Reads propMotorStrenth, the name under which the product declares this property.
        return device != null && device!!.supportProperty(device?.product?.propMotorStrenth)
    }

    /**
     * Enables gimbal events scoped to the given activity through the Gimbal singleton.
     */
    override fun listenConnectionState(activity: FragmentActivity) {
        Gimbal.instance.enableGimbalEventListener(activity)
    }
}
