/*
 * Base for dialogs that show a ListView: setData keeps the list, asks the subclass for an adapter
 * and binds it to the list view. The number of rows sets the content height that SimpleDialog uses
 * for sizing.
 */
package com.telnevia.basic.ui.dialog.styleable

import android.app.Activity
import android.widget.AdapterView
import android.widget.ListView

import com.telnevia.basic.R
import com.snail.commons.utils.UiUtils
import com.snail.widget.listview.BaseListAdapter

abstract class ListDialog<T>(activity: Activity, titleBarVisible: Boolean) : SimpleDialog(activity, R.layout.layout_listview, titleBarVisible) {
    protected var list: List<T>? = null

    private var adapter: BaseListAdapter<T>? = null

    protected var lv: ListView = view.findViewById(R.id.lv)

    override fun getSubviewHeight(portrait: Boolean): Int {
        // Counts 44dp per row, so five items give 220dp in pixels; no data gives 0.
        return UiUtils.dp2px(44f) * (list?.size ?: 0)
    }

    fun setData(list: List<T>) {
        this.list = list
        adapter = getListAdapter(list)
        lv.adapter = adapter
    }

    protected abstract fun getListAdapter(list: List<T>): BaseListAdapter<T>

    override fun updateSize() {
        super.updateSize()
        // Redraws the rows after every resize, including resizes caused by orientation changes.
        adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        lv.onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: AdapterView.OnItemLongClickListener) {
        lv.onItemLongClickListener = listener
    }
}
