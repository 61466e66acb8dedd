/*
 * Renders IText items as arrow rows that all share one text color. createView inflates a row and
 * caches its views once, and onBind fills them for each position. setTextColor swaps the shared
 * color and rebinds every row.
 */
package com.telnevia.basic.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt

import com.telnevia.basic.R
import com.snail.commons.interfaces.IText
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder

class ArrowListAdapter<T : IText> @JvmOverloads constructor(context: Context, list: List<T> = ArrayList()) :
        BaseListAdapter<T>(context, list) {

    /**
     * Text color applied to every row in onBind; it keeps this default until setTextColor replaces
     * it.
     */
    private var color: Int = -0x1

    fun setTextColor(@ColorInt color: Int) {
        this.color = color
        notifyDataSetChanged()
    }

    override fun createViewHolder(position: Int): BaseViewHolder<T>
            = object : BaseViewHolder<T>() {
        private var tvValue: TextView? = null
        private var divider: View? = null

        override fun createView(): View {
            val view = View.inflate(context, R.layout.dialog_item_arrow, null)
            tvValue = view.findViewById(R.id.tvValue)
            divider = view.findViewById(R.id.divider)
            return view
        }

        override fun onBind(item: T, position: Int) {
            tvValue?.text = item.text
            tvValue?.setTextColor(color)
            // Hides the divider only under the last row: with count 3, rows 0 and 1 show it and
            // row 2 does not; INVISIBLE keeps the divider's space.
            divider?.visibility = if (position < count - 1) View.VISIBLE else View.INVISIBLE
        }
    }


}
