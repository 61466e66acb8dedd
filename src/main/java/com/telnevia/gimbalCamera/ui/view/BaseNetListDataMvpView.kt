/*
 * Presenter-facing view contract for no-network, no-data and loaded-data states.
 */
package com.telnevia.gimbalCamera.ui.view

import com.telnevia.basic.mvp.IView

interface BaseNetListDataMvpView<D>
    : IView {
    fun showNoNetwork()
    fun showNoDataAvailable()
    fun showDataLoaded(data: D)
}
