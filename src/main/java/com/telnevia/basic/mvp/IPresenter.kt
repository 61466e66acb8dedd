package com.telnevia.basic.mvp

import androidx.lifecycle.DefaultLifecycleObserver

/**
 * Base of every contract's Presenter: it observes the lifecycle of its view's owner.
 */
interface IPresenter<V : IView> : DefaultLifecycleObserver
