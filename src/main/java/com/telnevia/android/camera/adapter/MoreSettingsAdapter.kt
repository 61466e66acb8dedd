/*
 * Shows a list of strings with one selected row, at index mSelectPos. setmSelectPos moves the
 * selection and rebinds only the old and new rows, and convert marks the matching row selected.
 */
package com.telnevia.android.camera.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telnevia.android.camera.R

class MoreSettingsAdapter(data: MutableList<String>?) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_more_settings, data) {

    val TAG = "MoreSettingsAdapter"
    /**
     * Assigning this directly triggers no rebind; setmSelectPos does the refresh.
     */
    var mSelectPos : Int = 0
        get() = field
        set(value) { field = value
        }
    public fun setmSelectPos(mPos : Int) {
        // Skips the refresh when the selection is unchanged.
        if (mPos == mSelectPos) {
            return
        }

        val mPreviousSelect = mSelectPos
        mSelectPos = mPos
        notifyItemChanged(mPreviousSelect)
        notifyItemChanged(mSelectPos)
    }

    override fun convert(helper: BaseViewHolder, item: String?) {
        val textView = helper.getView<TextView>(R.id.tv_more_settings)
        textView.text = item

        // The selected row gets setSelected(true) on its text and true passed to setGone for the
        // select icon; every other row gets false for both.
        if (helper.layoutPosition == mSelectPos ) {
            textView.setSelected(true)
            helper.setGone(R.id.iv_more_select, true )
        } else {
            textView.setSelected(false)
            helper.setGone(R.id.iv_more_select, false)
        }
    }
}
