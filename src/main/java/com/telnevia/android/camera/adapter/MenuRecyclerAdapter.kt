/*
 * Shows a flat list of menu items as section titles, divider lines or clickable icon cells,
 * picking each row's view type from the item's type value. Title and divider views are built in
 * code, while cells are inflated from a layout. Binding a cell stores its position and id as tags
 * on the image and records the holder in holders, keyed by position. A tap on a cell image reads
 * the position tag back and passes it, together with holders, to onCellClickListener.
 * getHolderByCellId finds a bound holder by searching those id tags.
 */
package com.telnevia.android.camera.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telnevia.android.camera.R
import com.snail.commons.utils.UiUtils

class MenuRecyclerAdapter<T : MenuRecyclerAdapter.Item>(private val items: List<T>) :
    RecyclerView.Adapter<MenuRecyclerAdapter<T>.ViewHolder>() {
    companion object {
        // view tag keys for the cell's position and id
        private const val TAG_CELL_POSITION = 1194537452
        private const val TAG_CELL_ID = 1094537452

        /**
         * Values of Item.type; getItemViewType returns them unchanged, and onCreateViewHolder
         * treats any value other than TYPE_TITLE or TYPE_DIVIDER as a cell.
         */
        const val TYPE_TITLE = 0
        const val TYPE_DIVIDER = 1
        const val TYPE_CELL = 2
    }


    /**
     * A row description: title is read only for TYPE_TITLE rows and cell only for TYPE_CELL rows.
     */
    open class Item(
        val type: Int,
        val title: String?,
        val cell: Cell?
    )

    data class Cell(
        val srcResId: Int,
        val title: String,
        val id: Int = -1,
        val background: Drawable?
    ) {
        /**
         * The secondary constructors fill the missing values with id -1 and no background.
         */
        constructor(srcResId: Int, title: String) : this(srcResId, title, -1, null)

        constructor(srcResId: Int, title: String, id: Int) : this(srcResId, title, id, null)

        constructor(srcResId: Int, title: String, background: Drawable?) : this(srcResId, title, -1, background)
    }

    /**
     * Receives the tapped cell's adapter position and the live holders map.
     */
    var onCellClickListener: ((Int, SparseArray<CellViewHolder>) -> Unit)? = null
    /**
     * Filled in onBindViewHolder; the entry under a position is replaced whenever that position is
     * bound again.
     */
    val holders = SparseArray<CellViewHolder>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder(getTitleView(parent.context))
            TYPE_DIVIDER -> DividerViewHolder(getDividerView(parent.context))
            else -> CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.camera_recycler_item, parent, false))
        }
    }

    /**
     * Divider rows need no binding. A cell row whose item has a null cell returns early, so its
     * views keep whatever they showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> {
                holder.tvTitle.text = items[position].title
            }
            is CellViewHolder -> {
                val cell = items[position].cell ?: return
                holder.ivRecyclerItem.setImageResource(cell.srcResId)
                holder.ivRecyclerItem.background = cell.background
                holder.tvRecyclerItem.text = cell.title
                holder.ivRecyclerItem.setTag(TAG_CELL_POSITION, position)
                holder.ivRecyclerItem.setTag(TAG_CELL_ID, cell.id)
                // An empty title hides the label, leaving only the icon.
                holder.tvRecyclerItem.visibility = if (cell.title.isEmpty()) View.GONE else View.VISIBLE
                holders.put(position, holder)
            }
        }
    }

    private fun getTitleView(context: Context): TextView {
        val textView = TextView(context)
        // Wrap-content size with a 20dp start margin, white 12sp text.
        val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = UiUtils.dp2px(20f)
        }
        textView.setTextColor(ContextCompat.getColor(context, R.color.white))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.layoutParams = layoutParams

        return textView
    }

    private fun getDividerView(context: Context): View {
        return View(context).apply {
            // The height of 1 is in raw pixels rather than dp, and the line is inset 20dp on each
            // side.
            val layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    1
            ).apply {
                marginStart = UiUtils.dp2px(20f)
                marginEnd = UiUtils.dp2px(20f)
            }
            this.layoutParams = layoutParams
            this.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light))
        }
    }

    abstract inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class TitleViewHolder(itemView: View) : ViewHolder(itemView) {
        val tvTitle = itemView as TextView
    }

    private inner class DividerViewHolder(itemView: View) : ViewHolder(itemView)

    inner class CellViewHolder(itemView: View) : ViewHolder(itemView) {
        val ivRecyclerItem: ImageView = itemView.findViewById(R.id.ivRecyclerItem)
        val tvRecyclerItem: TextView = itemView.findViewById(R.id.tvRecyclerItem)

        /**
         * The listener is set once per holder, so the position is read from the tag at click time,
         * not captured here.
         */
        init {
            ivRecyclerItem.setOnClickListener {
                val position = it.getTag(TAG_CELL_POSITION) as Int
                onCellClickListener?.invoke(position, holders)
            }
        }

        /**
         * Returns -1 when no Int id tag has been set, which also matches the default id of a Cell.
         */
        fun getCellId(): Int = (ivRecyclerItem.getTag(TAG_CELL_ID) as? Int) ?: -1
    }

    /**
     * Scans holders in ascending position order and returns the first whose id tag matches, so
     * with duplicate ids the lowest bound position wins. Cells built without an id all carry -1.
     */
    fun getHolderByCellId(cellId: Int): CellViewHolder? {
        for (i in 0 until holders.size()) {
            val holder = holders.valueAt(i)
            val tagCellId = holder.ivRecyclerItem.getTag(TAG_CELL_ID) as Int
            if (tagCellId == cellId) {
                return holder
            }
        }

        return null
    }
}
