/*
 * Remote control page whose view can only exit, paired with a presenter that starts the page and
 * can launch a firmware upgrade of a given type from an Activity.
 */
package com.telnevia.gimbal.contract

import android.app.Activity
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.ble.entity.Firmware
import com.telnevia.gimbal.presenter.IGimbalPresenter

interface RemoteControlContract {

    interface View: IView {

        fun exit()

    }

    interface Presenter: IPresenter<View>, IGimbalPresenter {

        fun start()

        fun upgrade(activity: Activity, firmwareType: Firmware.Type)

    }

}
