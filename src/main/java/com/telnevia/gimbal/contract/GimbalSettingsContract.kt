/*
 * Reads and writes gimbal behaviour either as follow settings or as a shooting scene, each paired
 * with course and pitch reverse values, and tells the view of fetched params and of success or
 * failure for reading and for writing.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.data.FollowSetting
import com.telnevia.ble.extensions.data.ShootingScene
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface GimbalSettingsContract {

    interface View : IView {

        fun onGetSuccess()

        fun showGetFailedPrompt()

        fun updateParams(followSetting: FollowSetting)

        fun updateParams(params: ShootingScene)

        fun updateParams(courseReverse: Int, pitchReverse: Int)

        fun showSetFailedPrompt()

        fun showSetSuccessPrompt()
    }

    interface Presenter : IPresenter<View>, IGimbalPresenter {

        fun supportShootingScene(): Boolean

        fun get()

        fun set(followSetting: FollowSetting, courseReverse: Int, pitchReverse: Int)

        fun set(scene: ShootingScene, courseReverse: Int, pitchReverse: Int)
    }
}
