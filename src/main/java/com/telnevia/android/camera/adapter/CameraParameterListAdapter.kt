/*
 * Shows parameter name and value pairs from TextEntity items, with at most one row highlighted as
 * checked. Values are drawn with toString, and every row view is turned by a stored angle. check
 * marks a single index and redraws the list, and getCheckedItem reads back the first checked
 * index.
 */
package com.telnevia.android.camera.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.telnevia.android.camera.R
import com.telnevia.android.camera.entity.TextEntity
import com.snail.commons.entity.CheckableItem
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder

class CameraParameterListAdapter<B, T : CheckableItem<TextEntity<B>>>(context: Context, list: List<T>) :
    BaseListAdapter<T>(context, list) {

    /**
     * Rotation in degrees, applied to each row view when it is bound.
     */
    private var tvRotation = 0 //默认为0

    override fun createViewHolder(position: Int): BaseViewHolder<T> {
        return object : BaseViewHolder<T>() {
            private var view: View? = null
            private var tvPaiameter: TextView? = null
            private var tvPaiameterValue: TextView? = null
            override fun createView(): View {
                view = View.inflate(context, R.layout.camera_parameter_listview_item, null)
                tvPaiameter = view?.findViewById(R.id.tvPaiameter)
                tvPaiameterValue = view!!.findViewById(R.id.tvPaiameterValue)
                return view!!
            }

            override fun onBind(item: T, position: Int) {
                tvPaiameter?.text = item.data?.text
                // The value view's tag keeps the row position, for code that reads it back from
                // the view.
                tvPaiameterValue?.tag = position
                tvPaiameterValue?.text = item.data?.value?.toString()

                if (item.isChecked) {
                    tvPaiameterValue?.setTextColor(tvPaiameterValue!!.resources.getColor(R.color.camera_param_selected_bg))
                } else {
                    tvPaiameterValue?.setTextColor(Color.WHITE)
                }
                // A new angle from setRotation appears only when rows are bound again, because
                // setRotation does not refresh the list.
                view?.rotation = tvRotation.toFloat()

            }
        }
    }

    fun setRotation(rotation: Int) {
        tvRotation = rotation
    }

    /**
     * Example: check(2) on four items leaves them false, false, true, false. A position outside
     * the list unchecks every item.
     */
    fun check(position: Int) {
        for (index in 0 until items.size) {
            items[index].isChecked = index == position
        }
        notifyDataSetChanged()
    }

    /**
     * Returns 0 when nothing is checked, which looks the same as having the first item checked.
     */
    fun getCheckedItem(): Int {
        for (i in 0 until items.size) {
            if (items[i].isChecked){
                return i
            }
        }
        return 0
    }

}
