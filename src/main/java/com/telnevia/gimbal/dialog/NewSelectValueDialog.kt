/*
 * Single-choice list dialog that fills its list from the DATA_LIST parcelables in its Bundle and,
 * on OK, reports the index of the first checked item under CHECKED_ITEM to the registered
 * listener.
 */
package com.telnevia.gimbal.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.telnevia.basic.model.entity.Theme
import com.telnevia.basic.ui.adapter.SingleChoiseListAdapter
import com.telnevia.basic.ui.dialog.styleable.SimpleDialog
import com.telnevia.gimbal.R
import com.telnevia.gimbal.model.entity.DoubleText
import com.snail.commons.entity.CheckableParcelable
import com.snail.commons.utils.UiUtils

class NewSelectValueDialog(activity: Activity, parameter: Bundle) :
    SimpleDialog(activity, R.layout.dialog_adjustment_range, false, parameter) {

    private val lv: ListView = contentContainer.findViewById(R.id.lv)
    private val listAdapter: SingleChoiseListAdapter<CheckableParcelable<DoubleText>>
    private var listener: SelectValueListener? = null
    private val list = arrayListOf<CheckableParcelable<DoubleText>>()

    override fun getSubviewHeight(portrait: Boolean): Int {
        // One 50dp row per item plus one more, e.g. four items give 250dp.
        return UiUtils.dp2px(50f) * (list.size + 1)
    }

    interface SelectValueListener {
        fun onDialogResult(data: Bundle)
    }

    fun setSelectValueListener(listener: SelectValueListener) {
        this.listener = listener
    }

    companion object {
        const val DATA_LIST = "DATA_LIST"
        const val CHECKED_ITEM = "CHECKED_ITEM"
    }

    /**
     * Only the white theme is passed on to the list adapter and changes the text colour.
     */
    override fun loadTheme() {
        super.loadTheme()
        if(theme == Theme.WHITE){
            listAdapter.setTheme(theme)
            UiUtils.setTextColor(
                contentContainer,
                ContextCompat.getColor(getActivity(), R.color.text_color),
            )
        }
    }

    init {
        // The adapter wraps the same list instance that is filled below, so it shows the items
        // added later.
        listAdapter = SingleChoiseListAdapter(activity, list)
        hideCloseIcon()
        theme = Theme.WHITE
        // A missing DATA_LIST leaves the list empty.
        val list1 = parameter.getParcelableArrayList<CheckableParcelable<DoubleText>>(DATA_LIST)
        if(list1 != null){
            list.addAll(list1)
        }
        lv.adapter = listAdapter

        // Cancel calls showPrevious instead of dismiss.
        contentContainer.findViewById<View?>(R.id.cancel)?.setOnClickListener {
            showPrevious()
        }
        contentContainer.findViewById<View?>(R.id.tvOk)?.setOnClickListener {
            // Defaults to 0, so OK with nothing checked reports the first item.
            var checkedItem = 0
            for (index in list.indices) {
                val item = list[index]
                if(item.isChecked){
                    checkedItem = index
                    break
                }
            }
            val bundle = Bundle()
            bundle.putInt(CHECKED_ITEM,checkedItem)
            // setSelectValueListener must be called before OK, or the !! throws.
            listener!!.onDialogResult(bundle)
            dismiss()
        }
    }
}
