/*
 * Shows plain text items in a popup list, one TextView built in code per row. Each row is
 * itemHeight pixels tall. alignLeft makes it left-aligned with padding, or else centered. Binding
 * only sets the text.
 */
package com.telnevia.gimbalCamera.ui.adapter

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telnevia.gimbalCamera.R
import com.snail.commons.interfaces.IText
import com.snail.commons.utils.UiUtils
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder

class SimplePopupListAdapter<T : IText>(context: Context, val alignLeft: Boolean, val itemHeight: Int, data: List<T>) : BaseListAdapter<T>(context, data) {
    override fun createViewHolder(position: Int): BaseViewHolder<T> {
        return object : BaseViewHolder<T>() {
            private var tvModel: TextView? = null
            override fun createView(): View {
                // Built in code with no layout file, and kept in the holder for onBind.
                tvModel = TextView(context)
                tvModel!!.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color
                    )
                )
                tvModel!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                if (alignLeft) {
                    tvModel!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    // Left-aligned rows get a 20dp left inset; centered rows get none.
                    tvModel!!.setPadding(UiUtils.dp2px(20f), 0, 0, 0)
                } else {
                    tvModel!!.gravity = Gravity.CENTER
                }
                // Setting both the minimum and the layout height keeps every row exactly
                // itemHeight pixels tall.
                tvModel!!.minHeight = itemHeight
                tvModel!!.layoutParams = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    itemHeight
                )
                return tvModel!!
            }

            override fun onBind(item: T, position: Int) {
                // Relies on createView having run first for this holder.
                tvModel!!.text = item.text
            }

        }
    }
}
