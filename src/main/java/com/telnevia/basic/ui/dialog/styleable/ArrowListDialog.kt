/*
 * List dialog whose rows use ArrowListAdapter; the adapter built in getListAdapter is kept so the
 * item text color can be changed later.
 */
package com.telnevia.basic.ui.dialog.styleable

import android.app.Activity

import androidx.annotation.ColorInt

import com.telnevia.basic.ui.adapter.ArrowListAdapter
import com.snail.commons.interfaces.IText
import com.snail.widget.listview.BaseListAdapter

abstract class ArrowListDialog<T : IText>(activity: Activity, titleBarVisible: Boolean) : ListDialog<T>(activity, titleBarVisible) {
    var adapter: ArrowListAdapter<T>? = null; private set

    override fun getListAdapter(list: List<T>): BaseListAdapter<T> {
        val adapter = ArrowListAdapter(context, list)
        this.adapter = adapter
        return adapter
    }

    /**
     * Has no effect until setData has created the adapter.
     */
    fun setItemTextColor(@ColorInt color: Int) {
        adapter?.setTextColor(color)
    }

}
