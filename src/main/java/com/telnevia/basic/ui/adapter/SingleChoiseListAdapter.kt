/*
 * Renders CheckableItem rows with a select icon and makes a tapped row the only checked one.
 * createView inflates a row, caches its views and installs a click handler. onBind writes the
 * text, stores the position in the text view's tag and tints the icon. A tap reads that tag,
 * updates the check states, rebinds all rows and then reports the position.
 */
package com.telnevia.basic.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telnevia.basic.R
import com.telnevia.basic.model.entity.Theme
import com.snail.commons.entity.CheckableItem
import com.snail.commons.interfaces.IText
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder

class SingleChoiseListAdapter<T : CheckableItem<out IText>>(context: Context, list: List<T>) :
        BaseListAdapter<T>(context, list) {

    /**
     * Called with the tapped position after the check states change and a rebind is requested; it
     * does nothing by default.
     */
    var onItemCheckedListener: (position: Int) -> Unit = {}

    private var theme: Theme = Theme.BLACK

    fun setTheme(theme: Theme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    override fun createViewHolder(position: Int): BaseViewHolder<T>
            = object : BaseViewHolder<T>() {
        private var tvValue: TextView? = null
        private var ivSelect: ImageView? = null
        private var divider: View? = null

        override fun createView(): View {
            val view = View.inflate(context, R.layout.dialog_item_choice, null)
            tvValue = view.findViewById(R.id.tvValue)
            ivSelect = view.findViewById(R.id.ivSelect)
            divider = view.findViewById(R.id.divider)

            // The theme is read only when the row is created: WHITE gets the text color resource,
            // and other themes keep the layout's color.
            when (theme) {
                Theme.WHITE -> tvValue?.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                else -> {}
            }

            view.setOnClickListener {
                // the row's position is kept in the text view's tag by onBind
                val posi = tvValue?.tag as Int
                // Unchecks every other item, so a tap on position 2 of 4 leaves only item 2
                // checked.
                for ((index, item) in items.withIndex()) {
                    item.isChecked = index == posi
                }
                notifyDataSetChanged()
                onItemCheckedListener(posi)
            }

            return view
        }

        override fun onBind(item: T, position: Int) {
            tvValue?.text = item.data?.text
            tvValue?.tag = position

            // A checked row shows the icon untinted. An unchecked row is tinted white under BLACK
            // and light gray under WHITE.
            if (item.isChecked) {
                ivSelect?.clearColorFilter()
            } else {
                when (theme) {
                    Theme.BLACK -> ivSelect?.setColorFilter(Color.WHITE)
                    Theme.WHITE -> ivSelect?.setColorFilter(Color.LTGRAY)
                    else -> {}
                }
            }

            divider?.visibility = if (position < count - 1) View.VISIBLE else View.INVISIBLE

        }

    }


}
