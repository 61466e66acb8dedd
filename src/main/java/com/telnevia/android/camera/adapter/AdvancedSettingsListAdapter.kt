/*
 * Builds ListView rows for CheckableItem entries, each showing an icon and a label from its
 * ItemData. The checked flag is shown by setting the selected state on both the image and the
 * text, so their drawables and colours can react to it.
 */
package com.telnevia.android.camera.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.android.camera.R
import com.snail.commons.entity.CheckableItem
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder

class AdvancedSettingsListAdapter(context:Context,list:List<CheckableItem<AdvancedSettingsListAdapter.ItemData>>)
    :BaseListAdapter<CheckableItem<AdvancedSettingsListAdapter.ItemData>>(context, list) {
    /**
     * Holds the label text and the drawable resource id for one row.
     */
    data class ItemData(val text:String, val imgResId:Int){
    }

    override fun createViewHolder(position: Int): BaseViewHolder<CheckableItem<ItemData>> {
        return object :BaseViewHolder<CheckableItem<ItemData>>(){
            var ivLvItem:ImageView? = null
            var tvLvItem:TextView? = null
            override fun createView(): View {
                // The layout is inflated with no parent, and both child views are cached for
                // onBind.
                val view = LayoutInflater.from(context).inflate(R.layout.advanced_settings_listview_item,null)
                ivLvItem = view.findViewById(R.id.ivLvItem)
                tvLvItem = view.findViewById(R.id.tvLvItem)
                return view
            }

            /**
             * createView must run first so the cached views exist, and item.data must be non-null,
             * or the !! calls throw.
             */
            override fun onBind(item: CheckableItem<ItemData>, position: Int) {
                ivLvItem!!.setImageResource(item.data!!.imgResId)
                ivLvItem!!.isSelected = item.isChecked
                tvLvItem!!.text = item.data!!.text
                tvLvItem!!.isSelected = item.isChecked
            }
        }
    }


}
