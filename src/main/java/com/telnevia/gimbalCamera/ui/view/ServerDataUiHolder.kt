/*
 * Inflates a list layout with a loading indicator, a no-network panel and a no-data panel into the
 * container and switches among four states. showLoading shows the indicator and hides everything
 * else; each other method hides the indicator and makes exactly one of the list, the no-network
 * panel or the no-data panel visible. INVISIBLE is used throughout, so hidden views keep their
 * layout space.
 */
package com.telnevia.gimbalCamera.ui.view

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.telnevia.gimbalCamera.R
import com.wang.avi.AVLoadingIndicatorView

class ServerDataUiHolder(val container: ViewGroup) {

    private val contentView: View = View.inflate(container.context, R.layout.layout_list_with_loading, container)

    private val indicator: AVLoadingIndicatorView = contentView.findViewById(R.id.indicator)
    private val layoutNoNet: View = contentView.findViewById(R.id.layoutNoNet)
    private val layoutNoData: View = contentView.findViewById(R.id.layoutNoData)
    /**
     * Public so callers can attach an adapter; it becomes visible only through showDataLoaded.
     */
    val lv: ListView = contentView.findViewById(R.id.lv)

    fun showLoading() {
        indicator.show()
        layoutNoData.visibility = View.INVISIBLE
        layoutNoNet.visibility = View.INVISIBLE
        lv.visibility = View.INVISIBLE
    }

    fun showNoNetwork() {
        indicator.hide()
        layoutNoNet.visibility = View.VISIBLE
        layoutNoData.visibility = View.INVISIBLE
        lv.visibility = View.INVISIBLE
    }

    fun showDataLoaded() {
        indicator.hide()
        lv.visibility = View.VISIBLE
        layoutNoData.visibility = View.INVISIBLE
        layoutNoNet.visibility = View.INVISIBLE
    }

    fun showNoData() {
        indicator.hide()
        layoutNoNet.visibility = View.INVISIBLE
        lv.visibility = View.INVISIBLE
        layoutNoData.visibility = View.VISIBLE
    }
}
