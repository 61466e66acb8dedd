/*
 * A list screen skeleton: subclasses give a title and turn loaded data into row texts. The
 * presenter then moves the holder through the loading, no-network, no-data and loaded states.
 * uiHolder exists only after this class's onCreate, so subclasses call super first.
 */
package com.telnevia.gimbalCamera.ui.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.annotation.StringRes
import com.telnevia.basic.mvp.BaseMvpActivity
import com.telnevia.basic.mvp.IPresenter
import com.telnevia.basic.widget.SimpleTitleBar
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.view.BaseNetListDataMvpView
import com.telnevia.gimbalCamera.ui.view.ServerDataUiHolder

/**
 * A titled list loaded from the server, with its loading, no-network and no-data states; each row
 * shows one text.
 */
abstract class BaseNetListActivity<D, V : BaseNetListDataMvpView<D>, P : IPresenter<V>> : BaseMvpActivity<V, P>(),
    BaseNetListDataMvpView<D> {
    /**
     * This is set in onCreate, and reading it earlier throws.
     */
    protected lateinit var uiHolder: ServerDataUiHolder

    @StringRes
    protected abstract fun getTitleResId(): Int

    /**
     * Each string is one row, in data order, so click positions index back into the data.
     */
    protected abstract fun toRows(data: D): List<String?>

    override fun getLayoutResId(): Int {
        return R.layout.activity_net_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(getTitleResId())
        uiHolder = ServerDataUiHolder(findViewById<FrameLayout>(R.id.container))
    }

    override fun showLoading() {
        uiHolder.showLoading()
    }

    /**
     * This does nothing; the loading view goes away only when another state is shown.
     */
    override fun hideLoading() {
    }

    override fun showNoNetwork() {
        uiHolder.showNoNetwork()
    }

    override fun showNoDataAvailable() {
        uiHolder.showNoData()
    }

    override fun showDataLoaded(data: D) {
        // Each load builds a fresh adapter, which replaces any earlier rows.
        uiHolder.lv.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, toRows(data))
        uiHolder.showDataLoaded()
    }
}
