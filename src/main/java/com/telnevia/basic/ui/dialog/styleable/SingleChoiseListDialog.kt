/*
 * List dialog in which one item at a time is checked, backed by SingleChoiseListAdapter, which
 * also receives the dialog theme and an item-checked callback.
 */
package com.telnevia.basic.ui.dialog.styleable

import android.app.Activity

import com.telnevia.basic.ui.adapter.SingleChoiseListAdapter
import com.snail.commons.entity.CheckableItem
import com.snail.commons.interfaces.IText
import com.snail.widget.listview.BaseListAdapter

open class SingleChoiseListDialog<T: CheckableItem<out IText>>(activity: Activity, titleBarVisible: Boolean) :
    ListDialog<T>(activity, titleBarVisible) {
    private var adapter: SingleChoiseListAdapter<T>? = null
    override fun getListAdapter(list: List<T>): BaseListAdapter<T> {
        val adapter = SingleChoiseListAdapter(context, list)
        this.adapter = adapter
        return adapter
    }

    /**
     * Only takes effect after setData has created the adapter.
     */
    fun setOnItemCheckedListener(checkedListener: (Int)->Unit) {
        adapter?.onItemCheckedListener = checkedListener
    }

    override fun loadTheme() {
        super.loadTheme()
        // The adapter gets the theme only if setData ran before the dialog was created.
        adapter?.setTheme(theme)
    }

    fun check(position: Int) {
        // Checks the item at position and unchecks all others; an out-of-range position unchecks
        // every item.
        adapter?.items?.forEachIndexed { index, t ->  t.setChecked(position == index)}
        adapter?.notifyDataSetChanged()
    }

    val checkedPosition: Int
        get() {
            // Returns the first checked index, or -1 when no item is checked or no data is set.
            adapter?.items?.forEachIndexed { i, t ->
                if(t.isChecked) {
                    return i
                }
            }
            return -1
        }
}
