/*
 * Binds the connected-device page, whose view also receives PullSwitchView scroll events, to a
 * scan-capable presenter that is told when the page becomes visible and can set the product image.
 */
package com.telnevia.gimbal.contract

import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.mvp.IView
import com.telnevia.gimbal.presenter.IScanPresenter
import com.telnevia.gimbal.widget.PullSwitchView

interface ConnectedContract {

    interface View : IView, PullSwitchView.OnScrollListener {

        fun updateProductImageResource(resId: Int)

    }

    interface Presenter : IPresenter<View>, IScanPresenter {

        fun onViewVisible()

    }

}
