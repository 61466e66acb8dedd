/*
 * Shows a dialog with a row of tabs above a list, where each tab has a label and its own item
 * list, and the list shows the items of the checked tab. Subclasses supply the tabs through
 * addData and the list adapter through getListAdapter, and the tab views are built once, on the
 * first onShow. Clicking another tab stores its index, recolors the tabs, swaps the adapter's
 * items and calls updateSize, which sizes the dialog from the checked tab's item count. Item
 * clicks and long clicks report the tab index, tab label, item position and that tab's list.
 * loadTheme only stores colors, which the tab views pick up when updateTabs next runs.
 */
package com.telnevia.basic.ui.dialog.styleable

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telnevia.basic.R
import com.telnevia.basic.model.entity.Theme
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.UiUtils
import com.snail.widget.listview.BaseListAdapter

abstract class TabsTitleDialog<T> (activity: Activity) : SimpleDialog(activity, R.layout.dialog_tab_title_subview,false) {

    private val tabContainer: LinearLayout = view.findViewById(R.id.tabContainer)
    private val lv: ListView = view.findViewById(R.id.lv)
    private var adapter: BaseListAdapter<T>? = null
    /**
     * Corner radius in pixels for the outer ends of the tab row.
     */
    private val cornerRadii = UiUtils.dp2px(10f)

    private var normalTabTextColor: Int
    private var checkedTabTextColor: Int
    private var normalTabBgColor: Int = 0
    private var checkedTabBgColor: Int

    /**
     * Index into dataList of the shown tab; it starts at the first tab, so onShow needs at least
     * one Data entry.
     */
    private var checkedTab: Int = 0
    /**
     * Keeps addData and tab building to the first onShow, so later shows reuse the same tabs and
     * the same checked tab.
     */
    private var hasSetData = false
    private val dataList = ArrayList<Data>()

    /**
     * These match the BLACK theme; normalTabBgColor starts at 0, which is transparent.
     */
    init {
        checkedTabBgColor = ContextCompat.getColor(context,R.color.dialog_select_item)
        normalTabTextColor = ContextCompat.getColor(context,R.color.dialog_tab_hint)
        checkedTabTextColor = ContextCompat.getColor(context,R.color.text_color_blue)

        adapter = getListAdapter()
        lv.adapter = adapter
        // checkedTab is read at click time, so position always indexes the list of the tab shown
        // now.
        lv.setOnItemClickListener { _, _, position, _ ->
            onItemClickListener?.onItemClick(checkedTab,dataList[checkedTab].label,position,dataList[checkedTab].items)
        }
        // Without a listener this returns false, so the long click is not consumed.
        lv.setOnItemLongClickListener { _, _, position, _ ->
            onItemLongClickListener?.onItemLongClick(checkedTab,dataList[checkedTab].label,position,dataList[checkedTab].items) ?: false
        }
    }

    override fun getSubviewHeight(portrait: Boolean): Int {
        if (dataList.isEmpty()) return 0
        // Example: a checked tab with 3 items gives 44dp × 4 = 176dp, converted to pixels; before
        // onShow fills dataList the height is 0.
        val itemHeight = UiUtils.dp2px(44f)
        // one row for the tab bar plus one per item
        return itemHeight * (dataList[checkedTab].items.size + 1)
    }

    override fun loadTheme() {
        super.loadTheme()
        when(theme){
            Theme.WHITE -> {
                normalTabBgColor = Color.TRANSPARENT
                checkedTabBgColor = ContextCompat.getColor(context,R.color.text_color_blue)

                normalTabTextColor = ContextCompat.getColor(context,R.color.text_color_hint)
                checkedTabTextColor = Color.WHITE
            }
            Theme.BLACK -> {
                normalTabBgColor = Color.TRANSPARENT
                checkedTabBgColor = ContextCompat.getColor(context,R.color.dialog_select_item)

                normalTabTextColor = ContextCompat.getColor(context,R.color.dialog_tab_hint)
                checkedTabTextColor = ContextCompat.getColor(context,R.color.text_color_blue)
            }
        }
    }

    override fun onShow() {
        if(!hasSetData){
            addData(dataList)
            for (i in dataList.indices){
                val tabTv = TextView(context)
                tabTv.gravity = Gravity.CENTER
                tabTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
                tabTv.text = dataList[i].label
                // The shared click handler reads this tag to learn which tab was clicked.
                tabTv.tag = i
                tabTv.setOnClickListener {
                    val tabIndex = it.tag as Int
                    // Clicking the tab that is already checked does nothing, and the listener is
                    // called before checkedTab changes.
                    if(this.checkedTab!=tabIndex){
                        onTabCheckedListener.invoke(tabIndex)
                        this.checkedTab = tabIndex
                        updateTabs()
                        adapter!!.setItems(dataList[checkedTab].items)
                        updateSize()
                    }
                }
                // Width 0 with weight 1 gives every tab an equal share of the row.
                tabContainer.addView(tabTv,LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1f))
            }
            updateTabs()
            adapter!!.setItems(dataList[checkedTab].items)
            hasSetData = true
        }
        super.onShow()
    }
    /**
     * The first tab's drawable rounds only the corner given by round's first argument and the last
     * tab's only the second; a single tab takes the first branch, and middle tabs get a plain
     * color.
     */
    private fun updateTabs(){
        for (i in dataList.indices){
            val tabIv = tabContainer.getChildAt(i) as TextView
            val bgColor = if(i==checkedTab) checkedTabBgColor else normalTabBgColor
            if(i==0){
                tabIv.background = SolidDrawableBuilder().apply {
                    setNormalColor(bgColor)
                    setPressedColor(bgColor)
                    round(cornerRadii.toFloat(),0f,0f,0f)
                }.build()
            }else if(i==dataList.size-1){
                tabIv.background = SolidDrawableBuilder().apply {
                    setNormalColor(bgColor)
                    setPressedColor(bgColor)
                    round(0f,cornerRadii.toFloat(),0f,0f)
                }.build()
            }else {
                tabIv.setBackgroundColor(bgColor)
            }
            tabIv.setTextColor(if(i==checkedTab) checkedTabTextColor else normalTabTextColor)
        }
    }

    /**
     * Rows are refreshed after the size is recomputed for the new item list.
     */
    override fun updateSize() {
        super.updateSize()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Called once, on the first onShow; each Data added becomes one tab, in list order.
     */
    protected abstract fun addData(dataList: MutableList<Data>)

    protected abstract fun getListAdapter(): BaseListAdapter<T>

    /**
     * Receives the newly clicked index while checkedTab still holds the old one.
     */
    var onTabCheckedListener: (tabIndex: Int) -> Unit = {}
    var onItemClickListener: OnItemClickListener<T>? = null
    var onItemLongClickListener: OnItemLongClickListener<T>? = null

    /**
     * Inner, so items shares the dialog's element type T.
     */
    inner class Data(val label: String, val items: List<T>)

    interface OnItemClickListener<T> {
        fun onItemClick(tabPosition: Int,tabText: String,itemPosition: Int, items: List<T>)
    }

    interface OnItemLongClickListener<T> {
        fun onItemLongClick(tabPosition: Int,tabText: String,itemPosition: Int, items: List<T>): Boolean
    }
}
