package com.telnevia.basic.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Fragment of an MVP screen: inflates its layout and makes its presenter, which then follows the
 * fragment's lifecycle.
 */
abstract class BaseMvpFragment<V : IView, P : IPresenter<V>> : Fragment() {
    lateinit var presenter: P
        private set

    protected abstract fun createPresenter(): P

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is made in onCreate and gets ON_CREATE before onCreateView, so
        // onAttachView runs without the fragment's views.
        presenter = createPresenter()
        lifecycle.addObserver(presenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }
}
