/*
 * Shows text items with a hook icon on the checked one and a divider between rows. check() changes
 * the checked flags in the shared item list and redraws, and checkedItem reads that state back.
 */
package com.telnevia.gimbalCamera.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.basic.util.CheckableUtils
import com.telnevia.gimbalCamera.R
import com.snail.commons.entity.CheckableItem
import com.snail.commons.interfaces.IText
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.listview.InflatedViewHolder

class MultiLanguageListAdapter<T : CheckableItem<out IText>>(
    context: Context,
    list: List<T>
) : BaseListAdapter<T>(context, list) {
    override fun createViewHolder(position: Int): BaseViewHolder<T> {
        return object : InflatedViewHolder<T>(context, R.layout.item_multi_language) {
            private val tvName: TextView = getView(R.id.tvName)
            private val ivHook: ImageView = getView(R.id.ivHook)
            private val divider: View = getView(R.id.divider)
            override fun onBind(item: T, position: Int) {
                // The wrapped data must be non-null, or this line throws.
                tvName.text = item.data!!.text
                // INVISIBLE keeps the hook's space, so text stays aligned.
                ivHook.visibility = if (item.isChecked) View.VISIBLE else View.INVISIBLE
                // Only the last row hides its divider: with count 3, position 2 is hidden.
                divider.visibility =
                    if (position == count - 1) View.INVISIBLE else View.VISIBLE
            }

        }
    }

    fun check(position: Int) {
        CheckableUtils.setSingleChecked(items, position, true)
        // Full refresh, so every row's hook matches the new state.
        notifyDataSetChanged()
    }

    /**
     * Returns the first checked item in list order, or null when none is checked or the list is
     * empty.
     */
    val checkedItem: T?
        get() {
            for (item in items) {
                if (item.isChecked) {
                    return item
                }
            }
            return null
        }
}
