/*
 * Renders CheckableItem rows, each with a SwitchButton, and forwards toggles with their row
 * position to onItemCheckedListener. createView caches the views and registers one switch
 * listener. onBind sets the text, shared color, divider and switch state, and stores the position
 * in the switch's tag.
 */
package com.telnevia.basic.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.telnevia.basic.R
import com.telnevia.basic.interfaces.OnItemCheckedChangeListener
import com.snail.commons.entity.CheckableItem
import com.snail.commons.interfaces.IText
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import com.snail.widget.textview.SwitchButton

class SwitchListAdapter<T : CheckableItem<out IText>>(context: Context, list: List<T>) :
        BaseListAdapter<T>(context, list) {

    var onItemCheckedListener: OnItemCheckedChangeListener<Boolean>? = null

    /**
     * Text color for every row, starting from the blue text color resource; setTextColor replaces
     * it and rebinds.
     */
    private var color_2: Int = ContextCompat.getColor(context, R.color.text_color_blue)


    fun setTextColor(@ColorInt color: Int) {
        this.color_2 = color
        notifyDataSetChanged()
    }

    override fun createViewHolder(position: Int): BaseViewHolder<T>
            = object : BaseViewHolder<T>() {
        private var tvValue: TextView? = null
        private var switchBtn: SwitchButton? = null
        private var divider: View? = null

        override fun createView(): View {
            val view = View.inflate(context, R.layout.dialog_item_switch, null)
            tvValue = view.findViewById(R.id.tvValue)
            divider = view.findViewById(R.id.divider)
            switchBtn = view.findViewById(R.id.switchBtn)
            // The position comes from the switch's tag set in onBind, because the same view is
            // rebound to different positions.
            switchBtn!!.setOnCheckedChangeListener { buttonView, isChecked ->
                onItemCheckedListener?.onCheckedChanged(isChecked, buttonView.tag as Int)
            }
            return view
        }

        override fun onBind(item: T, position: Int) {
            tvValue?.text = item.data?.text
            tvValue?.setTextColor(color_2)
            divider?.visibility = if (position < count - 1) View.VISIBLE else View.INVISIBLE
            // The tag is set before the checked state, so any change callback raised by
            // setCheckedImmediately reports this row's position and not the previous one.
            switchBtn?.tag = position
            switchBtn?.setCheckedImmediately(item.isChecked)
        }

    }


}
