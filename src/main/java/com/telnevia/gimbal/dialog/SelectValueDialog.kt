/*
 * Shows a single-choice list built from the DoubleText entries passed in the parameter Bundle. On
 * confirm it returns the index of the first checked entry through setResult under CHECKED_ITEM;
 * cancel closes the dialog without setting a result.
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

class SelectValueDialog(activity: Activity, parameter: Bundle) :
        SimpleDialog(activity, R.layout.dialog_adjustment_range, false, parameter) {

    companion object {
        const val DATA_LIST = "DATA_LIST"
        const val CHECKED_ITEM = "CHECKED_ITEM"
    }

    private val lv  = contentContainer.findViewById<ListView>(R.id.lv)
    private val list = ArrayList<CheckableParcelable<DoubleText>>()
    /**
     * listAdapter wraps this same list instance, so the entries added in init appear without
     * replacing the adapter.
     */
    private val listAdapter = SingleChoiseListAdapter(activity, list)

    init {
        hideCloseIcon()
        // A missing DATA_LIST leaves the list empty: confirm then returns 0 and the height is a
        // single 50dp row.
        parameter.getParcelableArrayList<CheckableParcelable<DoubleText>>(DATA_LIST)?.let {
            list.addAll(it)
        }
        lv.adapter = listAdapter
        contentContainer.findViewById<View?>(R.id.cancel)?.setOnClickListener {
            showPrevious()
        }
        contentContainer.findViewById<View?>(R.id.tvOk)?.setOnClickListener {
            // 取第一个被选中的位置，没有选中时为 0
            var checkedIndex = 0
            // The index follows DATA_LIST order, because entries are added in that order.
            for (index in 0 until list.size) {
                if (list[index].isChecked()) {
                    checkedIndex = index
                    break
                }
            }
            setResult(true, Bundle().apply {
                putInt(CHECKED_ITEM, checkedIndex)
            })
            showPrevious()
        }
    }

    override fun getSubviewHeight(portrait: Boolean): Int {
        // One 50dp row per entry plus one more; for 4 entries this is 4 * dp2px(50) + dp2px(50).
        return list.size * UiUtils.dp2px(50f) + UiUtils.dp2px( 50f)
    }

    override fun loadTheme() {
        super.loadTheme()
        // Only the WHITE theme restyles the adapter and the text colour; other themes keep what
        // super.loadTheme applied.
        if (theme == Theme.WHITE) {
            listAdapter.setTheme(Theme.WHITE)
            UiUtils.setTextColor(contentContainer,
                    ContextCompat.getColor(activity, R.color.text_color))
        }
    }

}
