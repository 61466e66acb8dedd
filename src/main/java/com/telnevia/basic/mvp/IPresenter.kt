package com.telnevia.basic.mvp

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Base of every contract's Presenter: it observes the lifecycle of its view's owner. The lifecycle
 * hooks are left to the implementation (BasePresenter), so a presenter's super call finds that one.
 */
interface IPresenter<V : IView> : DefaultLifecycleObserver {
    /**
     * Redeclared without bodies, which makes all six hooks abstract again; an implementing class
     * must supply every one.
     */
    override fun onCreate(owner: LifecycleOwner)

    override fun onStart(owner: LifecycleOwner)

    override fun onResume(owner: LifecycleOwner)

    override fun onPause(owner: LifecycleOwner)

    override fun onStop(owner: LifecycleOwner)

    override fun onDestroy(owner: LifecycleOwner)
}
