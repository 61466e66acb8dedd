package com.telnevia.basic.mvp

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.telnevia.basic.ui.activity.BaseActivity

/**
 * Activity of an MVP screen: shows its layout and makes its presenter, which then follows the
 * activity's lifecycle.
 */
abstract class BaseMvpActivity<V : IView, P : IPresenter<V>> : BaseActivity() {
    lateinit var presenter: P
        private set

    protected abstract fun createPresenter(): P

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is made before setContentView, so createPresenter must not look up views.
        presenter = createPresenter()
        setContentView(getLayoutResId())
        // The presenter gets ON_CREATE, and so onAttachView, only after it observes, when the
        // layout is already set.
        lifecycle.addObserver(presenter)
    }
}
