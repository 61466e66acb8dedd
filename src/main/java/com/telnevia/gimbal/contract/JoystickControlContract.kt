/*
 * Joystick control screen: the presenter is initialised with a FragmentActivity, reads required
 * params and the camera type, reports capabilities, and drives follow mode, reset, movement and
 * camera mode, while the view receives connection, mode and battery updates.
 */
package com.telnevia.gimbal.contract

import androidx.fragment.app.FragmentActivity
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface JoystickControlContract {

    interface View : IView {

        fun showGetSupportCameraTypeFail()

        fun onGimbalDisconnected()

        fun exit()

        fun onGimbalConnected()

        fun onCameraConnectionSateChange(connected: Boolean)

        fun onFollowModeChange(mode: Int)

        fun onCameraModeChange(mode: Int)

        fun onGimbalBatLevel(level: Int)

    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        fun readNecessaryParams()

        fun isCameraTypeGet(): Boolean

        /**
         * initialize reports its outcome as a Boolean, and isCameraTypeGet lets callers check the
         * camera type state separately.
         */
        fun initialize(activity: FragmentActivity): Boolean

        fun getSupportCameraType()

        fun supportConnectCamera(): Boolean

        fun supportFullFollow(): Boolean

        fun supportCoursePitchFollow(): Boolean

        fun supportRollControl(): Boolean

        fun supportAdvanceSetting(): Boolean

        fun getConnectedCameraTypeName(): String

        fun getKeyboardFirmwareVersion()

        fun setFollowMode(mode: Int)

        fun resetPosition()

        /**
         * The stick position arrives as degree plus moveRadius out of totalRadius, leaving any
         * scaling of the offset to the presenter; roll is a separate flag on the same call.
         */
        fun move(roll: Boolean, degree: Int, moveRadius: Int, totalRadius: Int)

        fun switchCameraMode()

    }

}
