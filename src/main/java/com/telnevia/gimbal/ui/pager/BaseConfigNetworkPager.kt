/*
 * Base for the network-setup pages. It inflates its layout once, at construction and without a
 * parent, and always returns that same view. It gives subclasses the view and presenter, plus show
 * and dismiss hooks that do nothing by default.
 */
package com.telnevia.gimbal.ui.pager

import android.content.Context
import android.view.View
import androidx.annotation.LayoutRes
import com.telnevia.gimbal.contract.ConfigureNetworkContract
import com.snail.widget.viewpager.BasePagerAdapter

abstract class BaseConfigNetworkPager(
    context: Context,
    @LayoutRes resource: Int,
    val view: ConfigureNetworkContract.View,
    val presenter: ConfigureNetworkContract.Presenter
) : BasePagerAdapter.Pager {

    private val contentViewInstance = View.inflate(context, resource, null)

    override fun getContentView(): View {
        return contentViewInstance
    }

    open fun onShow() {}

    open fun onDismiss() {}
}
