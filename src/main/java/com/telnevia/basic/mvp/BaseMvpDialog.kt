package com.telnevia.basic.mvp

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.res.Configuration
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.telnevia.basic.ui.dialog.AutoDismissDialog

/**
 * Dialog of an MVP screen. The presenter exists from construction on; each time the dialog shows
 * it lives through a lifecycle of its own (created, started and resumed on show, destroyed on
 * dismiss), so the presenter attaches on every show and detaches on every dismiss. While showing,
 * configuration changes reach onConfigurationChanged.
 */
abstract class BaseMvpDialog<V : IView, P : IPresenter<V>>(activity: Activity, @LayoutRes layoutResId: Int) :
    AutoDismissDialog(activity, layoutResId), LifecycleOwner {

    /**
     * Runs in the base constructor, before the subclass's own properties are initialised, so
     * createPresenter must not use them.
     */
    val presenter: P = createPresenter()

    /**
     * Replaced on every show, since a destroyed registry cannot move to a new state.
     */
    private var registry = LifecycleRegistry(this)

    private val configCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            this@BaseMvpDialog.onConfigurationChanged(newConfig)
        }

        // Low-memory callbacks are ignored.
        override fun onLowMemory() {}
    }

    protected abstract fun createPresenter(): P

    override fun getLifecycle(): Lifecycle = registry

    /**
     * Reached only between show and dismiss, while configCallbacks is registered.
     */
    open fun onConfigurationChanged(newConfig: Configuration?) {}

    @CallSuper
    override fun onShow() {
        super.onShow()
        // Paired with the unregister in onDismiss, so the activity holds no callback after
        // dismiss.
        activity.registerComponentCallbacks(configCallbacks)
        registry = LifecycleRegistry(this)
        registry.addObserver(presenter)
        // Jumping to ON_RESUME passes through created and started, so the presenter's onCreate
        // runs on every show.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    @CallSuper
    override fun onDismiss() {
        super.onDismiss()
        activity.unregisterComponentCallbacks(configCallbacks)
        // From resumed this delivers pause, stop, then destroy, so onDetachView and the model's
        // destory run on every dismiss.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
