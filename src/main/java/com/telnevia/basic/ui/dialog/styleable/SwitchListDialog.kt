/*
 * Shows a list dialog whose rows come from SwitchListAdapter and recolors that adapter's text when
 * the theme loads. The adapter exists only after ListDialog has called getListAdapter, so
 * setOnItemCheckedListener and loadTheme skip their work if they run before that.
 */
package com.telnevia.basic.ui.dialog.styleable

import android.app.Activity
import androidx.core.content.ContextCompat
import com.telnevia.basic.R
import com.telnevia.basic.interfaces.OnItemCheckedChangeListener
import com.telnevia.basic.model.entity.Theme
import com.telnevia.basic.ui.adapter.SwitchListAdapter
import com.snail.commons.entity.CheckableItem
import com.snail.commons.interfaces.IText
import com.snail.widget.listview.BaseListAdapter

open class SwitchListDialog<T: CheckableItem<out IText>>(activity: Activity,titleBarVisible: Boolean): ListDialog<T>(activity,titleBarVisible) {

    /**
     * Set by getListAdapter and null until then; the other methods reach the adapter only through
     * this field.
     */
    private var adapter:SwitchListAdapter<T>? =null

    override fun getListAdapter(list: List<T>): BaseListAdapter<T> {
        adapter =SwitchListAdapter<T>(context,list)
        return adapter!!
    }

    /**
     * The listener is attached to the current adapter, so calling this before getListAdapter has
     * run drops it.
     */
    fun setOnItemCheckedListener(checkedListener: OnItemCheckedChangeListener<Boolean>){
        adapter?.onItemCheckedListener = checkedListener
    }

    override fun loadTheme() {
        super.loadTheme()

        // Only BLACK and WHITE recolor the text; any other theme keeps the adapter's colors.
        when(theme){
            Theme.BLACK -> {
                adapter?.setTextColor(ContextCompat.getColor(activity,R.color.text_color_blue))
            }
            Theme.WHITE -> {
               adapter?.setTextColor(ContextCompat.getColor(activity,R.color.text_color))
            }
        }
    }

}
