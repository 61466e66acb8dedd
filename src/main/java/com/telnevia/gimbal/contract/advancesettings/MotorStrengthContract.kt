/*
 * Declares the view and presenter pair for the gimbal motor strength screen: callers use the
 * presenter's get and set methods, and results come back to the view through updateParams or one
 * of its prompt methods.
 */
package com.telnevia.gimbal.contract.advancesettings

import android.util.SparseArray

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.data.CustomMotorStrength
import com.telnevia.ble.data.MotorStrength
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface MotorStrengthContract {

    interface View : IView {

        /**
         * Takes strengths keyed by the SparseArray's integer keys; the overload below takes a
         * single MotorStrength.
         */
        fun updateParams(strengthArr: SparseArray<CustomMotorStrength>)

        fun updateParams(strength: MotorStrength)

        fun showGetFailedPrompt()

        fun showSetSuccessPrompt()

        fun showSetFailedPrompt()

        fun showSetAdaptiveSuccessPrompt()

    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        /**
         * 获取云台马达强度
         */
        fun get()

        /**
         * 设置云台马达强度
         */
        operator fun set(course: Int, pitch: Int, roll: Int)

        /**
         * Same as set(course, pitch, roll), plus an index.
         */
        fun set(index: Int, course: Int, pitch: Int, roll: Int)

        fun getAutoStrengthValue(): Int

        fun getRange(): IntArray

        fun isSupportCustom(): Boolean

        fun isSupportAutoAdjust(): Boolean

    }

}
