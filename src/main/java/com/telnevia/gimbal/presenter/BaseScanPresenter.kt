/*
 * Tracks whether the page's lifecycle sits between start and stop so scanning presenters can read
 * isPageStopped; the flag starts true, is cleared after onStart and set again after onStop.
 */
package com.telnevia.gimbal.presenter

import androidx.lifecycle.LifecycleOwner

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.mvp.IModel
import com.telnevia.basic.mvp.IView

abstract class BaseScanPresenter<V : IView, M : IModel>(
    view: V?,
    model: M?
) : BasePresenter<V, M>(view, model), IScanPresenter {

    private var isPageStop: Boolean = true

    override val isPageStopped: Boolean
        get() = isPageStop

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        isPageStop = false
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        isPageStop = true
    }
}
