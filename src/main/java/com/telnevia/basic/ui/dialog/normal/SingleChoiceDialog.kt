/*
 * Presents a list of checkable text items as a single-choice dialog, with an optional title and
 * divider above a ListView. The inner ListAdapter draws each row, tinting the selection icon gray
 * unless its item is checked, while check rewrites the flags across the list and refreshes it.
 * Clicks only reach the listener given to setOnItemClickListener, so marking the choice is left to
 * the caller through check. Construction, both setTitle overloads and onConfigurationChanged while
 * showing all go through updateSize, which fits the height to the content under a screen-based
 * cap.
 */
package com.telnevia.basic.ui.dialog.normal

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telnevia.basic.R
import com.telnevia.basic.ui.dialog.AutoDismissDialog
import com.telnevia.basic.util.Utils
import com.snail.commons.entity.CheckableItem
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.interfaces.IText
import com.snail.commons.utils.UiUtils
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder
import kotlin.math.min

/**
 * 单选对话框
 */
class SingleChoiceDialog<T : CheckableItem<out IText>>(activity: Activity, list: List<T>) :
    AutoDismissDialog(activity, R.layout.dialog_single_choice) {
    private var lv: ListView = getView().findViewById(R.id.lv)
    private var tvTitle: TextView = getView().findViewById(R.id.tvTitle)
    private var divider: View = getView().findViewById(R.id.divider)
    /**
     * updateSize throws NullPointerException if this is null, so it must stay set for the dialog's
     * lifetime.
     */
    private var adapter: ListAdapter? = ListAdapter(activity, list)

    init {
        lv = getView().findViewById(R.id.lv)
        tvTitle.setText("")
        tvTitle.visibility = View.GONE
        divider.visibility = View.GONE
        lv.adapter = adapter
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        builder.round(UiUtils.dp2pxF(10F))
        getView().background = builder.build()
        updateSize()
    }

    /**
     * Exactly the item at position becomes checked and all others unchecked; e.g. position 2 of 4
     * items checks only the third. An out-of-range position leaves every item unchecked.
     */
    fun check(position: Int) {
        var i = 0
        adapter?.items?.forEach {
            it.isChecked = position == i++
        }
        adapter?.notifyDataSetChanged()
    }

    fun setTitle(resId: Int) {
        // Clearing the text matters because updateSize decides on the title height from whether
        // the text is empty, not from visibility.
        if (resId == 0) tvTitle.text = "" else tvTitle.setText(resId)
        // A resId of 0 hides the title and divider; the height is recomputed for the new title.
        tvTitle.visibility = if (resId == 0) View.GONE else View.VISIBLE
        divider.visibility = if (resId == 0) View.GONE else View.VISIBLE
        updateSize()
    }

    fun setTitle(text: CharSequence) {
        tvTitle.text = text
        tvTitle.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        divider.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        updateSize()
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        lv.onItemClickListener = listener
    }

    /**
     * 横竖屏状态变化，重新设置尺寸
     */
    fun onConfigurationChanged() {
        // While hidden, the size is left as it is.
        if (isShowing) {
            updateSize()
        }
    }

    private fun updateSize() {
        //item高度
        val unit = UiUtils.dp2px(44f)
        // Example: 5 items at 44dp give 220dp; with a non-empty title, 270dp in total.
        val totalItemHeight = unit * (adapter?.count ?: throw NullPointerException())
        //标题高度
        val titleHeight = if (tvTitle.text.isNotEmpty()) UiUtils.dp2px(50f) else 0
        //总控件高度
        val totalHeight = totalItemHeight + titleHeight
        //最大高度
        val maxTotalHeight: Int
        // Example: a 2000px display height caps the dialog at 1400px in portrait and 1800px
        // otherwise; taller content is left for the ListView to scroll.
        maxTotalHeight = if (Utils.isOrientationPortrait()) {
            (UiUtils.getDisplayScreenHeight() * 0.7).toInt()
        } else {
            (UiUtils.getDisplayScreenHeight() * 0.9).toInt()
        }

        //目标高度
        val targetHeight = if (totalHeight > maxTotalHeight) maxTotalHeight else totalHeight
        //目标宽度
        val targetWidth = (min(UiUtils.getDisplayScreenHeight(), UiUtils.getDisplayScreenWidth()) * 0.75).toInt()
        setSize(targetWidth, targetHeight)
    }

    /**
     * Inner, so rows use the dialog's own item type T and read the adapter's count for the
     * last-row check.
     */
    inner class ListAdapter(context: Context, list: List<T>) : BaseListAdapter<T>(context, list) {

        override fun createViewHolder(position: Int): BaseViewHolder<T> {
            return object : BaseViewHolder<T>() {
                private var ivSelect: ImageView? = null
                private var divider: View? = null
                private var tvValue: TextView? = null

                /**
                 * Text and divider colours are set once per inflated row; onBind only changes
                 * text, tint and divider visibility.
                 */
                override fun createView(): View {
                    val view = View.inflate(context, R.layout.dialog_item_choice, null)
                    tvValue = view.findViewById(R.id.tvValue)
                    ivSelect = view.findViewById(R.id.ivSelect)
                    divider = view.findViewById(R.id.divider)
                    tvValue!!.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                    divider!!.setBackgroundColor(ContextCompat.getColor(context, R.color.divider))
                    return view
                }

                override fun onBind(item: T, position: Int) {
                    tvValue?.text = item.data?.text
                    // A checked item shows the icon in its own colours; an unchecked one is tinted
                    // gray.
                    if (item.isChecked) {
                        ivSelect?.clearColorFilter()
                    } else {
                        ivSelect?.setColorFilter(ContextCompat.getColor(context, R.color.colorGray))
                    }
                    // The last row hides its divider with INVISIBLE, which keeps the space the
                    // divider occupies.
                    if (position == count - 1) {
                        divider?.visibility = View.INVISIBLE
                    } else {
                        divider?.visibility = View.VISIBLE
                    }
                }
            }
        }


    }
}
