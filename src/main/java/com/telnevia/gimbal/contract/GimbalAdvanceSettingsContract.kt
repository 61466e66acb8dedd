/*
 * Describes the advanced gimbal settings page, where the presenter answers argument-free
 * capability queries with Booleans and watches connection state through a FragmentActivity, while
 * the view only needs to be able to exit.
 */
package com.telnevia.gimbal.contract

import androidx.fragment.app.FragmentActivity
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface GimbalAdvanceSettingsContract {

    interface View : IView {

        fun exit()

    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        fun supportJoystickControll(): Boolean

        fun supportModeKeyConfig(): Boolean

        fun supportTriggerKeyConfig(): Boolean

        fun supportRollControll(): Boolean

        fun supportJoystickSetting(): Boolean

        fun supportAutoRotate(): Boolean

        fun supportHorizontalCalibration(): Boolean

        fun supportMotorStrength(): Boolean

        fun supportCustomMotorStrength(): Boolean

        fun supportLockCourseFollowMode(): Boolean

        fun supportShootingScene(): Boolean

        fun listenConnectionState(activity: FragmentActivity)
    }
}
