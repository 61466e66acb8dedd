/*
 * Shows the filter titles as a horizontal RecyclerView list, with an icon behind each title and a
 * border on the chosen one, and turns a tap into a GPUImageFilter handed to the callback. The
 * constructor wires the adapter and layout manager. The adapter restores the last chosen index
 * from MMKV only to draw the border, so no filter is built at that point. A tap updates the
 * adapter's selection, and generalFilter then saves the index, sets FilterManager.curFilterKey to
 * the matching title and builds the filter. Both arrays and the when branches are indexed by the
 * same adapter position.
 */
package com.telnevia.android.camera

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telnevia.android.camera.filter.FilterManager
import com.telnevia.android.camera.filter.GPUImageFilter
import com.telnevia.android.camera.filter.IFFilter
import com.telnevia.basic.util.getMMKV
import com.snail.commons.AppHolder

/**
 * Description:选择滤镜
 */
class FilterChooser(private val list_filters: RecyclerView, private val callback: OnSelectedFilterCallback) {
    /**
     * Kept as a field so the inner ViewHolder can reach the adapter when an item is clicked.
     */
    val myAdapter: MyAdapter
    private val layoutManager: RecyclerView.LayoutManager

    init {
        // The title array sets the item count and is indexed again in generalFilter, so its order
        // must match the when branches there.
        val data = list_filters.resources.getStringArray(R.array.filter_title)
        myAdapter = MyAdapter(data)
        layoutManager = LinearLayoutManager(list_filters.context)
        (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
        list_filters.layoutManager = layoutManager
        list_filters.setHasFixedSize(true)
        list_filters.adapter = myAdapter
    }

    /**
     * 选中滤镜回调
     */
    interface OnSelectedFilterCallback {
        /**
         * Fired for every tap, including a tap on the item that is already selected, but not for
         * the selection restored at startup.
         */
        fun onFilterSelected(imageFilter: GPUImageFilter)
    }

    /**
     * Inner so that click handling can call the enclosing chooser's adapter.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.textView)
        private val borderView: View = itemView.findViewById(R.id.borderView)

        fun setText(title: String, bgRes: Int) {
            textView.text = title
            textView.setBackgroundResource(bgRes)
            // The listener reads adapterPosition when the click happens instead of capturing the
            // bound index, so a recycled holder still reports its current item.
            textView.setOnClickListener {
                val position = adapterPosition
                // The position is NO_POSITION while the item is being removed or before layout,
                // and using it would index the arrays with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // The callback runs before the redraw, and notifyDataSetChanged rebinds every row
                // so the old border hides and the new one shows.
                myAdapter.setSelectedPosition(position)
                myAdapter.notifyDataSetChanged()
            }
        }

        fun setSelected(selected: Boolean) {
            borderView.visibility = if (selected) View.VISIBLE else View.GONE
        }
    }

    inner class MyAdapter(private val data: Array<String>) : RecyclerView.Adapter<ViewHolder>() {
        /**
         * Reads the key that generalFilter writes and falls back to 0, which generalFilter maps to
         * the plain GPUImageFilter.
         */
        private var selectedPosition: Int = getMMKV().decodeInt("mmkv_camera_filter_selected", 0)

        /**
         * Does not redraw the list, so callers must notify the adapter themselves.
         */
        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
            callback.onFilterSelected(generalFilter(selectedPosition))
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_item_filter, null)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            // The icon array runs in parallel with the titles, and a missing entry falls back to
            // filter_icon_normal. The TypedArray is recycled right after the lookup.
            val imgaes =  list_filters.resources.obtainTypedArray(R.array.filter_img)
            viewHolder.setText(data[i],imgaes.getResourceId(i, R.mipmap.filter_icon_normal))
            viewHolder.setSelected(i == selectedPosition)
            imgaes.recycle()
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    // 根据ID产生指定的滤镜
    private fun generalFilter(id: Int): GPUImageFilter {
        getMMKV().encode("mmkv_camera_filter_selected", id)
        // The id must be a valid index into the title array.
        FilterManager.curFilterKey = list_filters.resources.getStringArray(R.array.filter_title)[id]
        when (id) {
            1 -> return IFFilter.getInstance(AppHolder.context.resources, "ifamaro.frag", intArrayOf(R.mipmap.black_board1024, R.mipmap.overlay_map, R.mipmap.amaro_map)) as GPUImageFilter
            2 -> return IFFilter.getInstance(AppHolder.context.resources, "ifrise.frag", intArrayOf(R.mipmap.black_board1024, R.mipmap.overlay_map, R.mipmap.rise_map)) as GPUImageFilter
            3 -> return IFFilter.getInstance(AppHolder.context.resources, "ifhudson.frag", intArrayOf(R.mipmap.hudson_background, R.mipmap.overlay_map, R.mipmap.hudson_map)) as GPUImageFilter
            4 -> return IFFilter.getInstance(AppHolder.context.resources, "ifxproii.frag", intArrayOf(R.mipmap.xpro_map, R.mipmap.vignette_map)) as GPUImageFilter
            5 -> return IFFilter.getInstance(AppHolder.context.resources, "ifsierra.frag", intArrayOf(R.mipmap.sierra_vignette, R.mipmap.overlay_map, R.mipmap.sierra_map)) as GPUImageFilter
            6 -> return IFFilter.getInstance(AppHolder.context.resources,
                    "iflomofi.frag",
                    intArrayOf(R.mipmap.lomo_map, R.mipmap.vignette_map)) as GPUImageFilter

            7 -> return IFFilter.getInstance(AppHolder.context.resources,
                    "ifearlybird.frag",
                    intArrayOf(R.mipmap.early_bird_curves, R.mipmap.earlybird_overlay_map, R.mipmap.vignette_map, R.mipmap.earlybird_blowout, R.mipmap.earlybird_map)) as GPUImageFilter

            8 -> return IFFilter.getInstance(AppHolder.context.resources,
                    "ifsutro.frag",
                    intArrayOf(R.mipmap.vignette_map, R.mipmap.sutro_metal, R.mipmap.soft_light, R.mipmap.soft_light, R.mipmap.sutro_edge_burn, R.mipmap.sutro_curves)) as GPUImageFilter

            9 -> return IFFilter.getInstance(AppHolder.context.resources, "iftoaster.frag", intArrayOf(R.mipmap.toaster_metal, R.mipmap.toaster_soft_light, R.mipmap.toaster_curves, R.mipmap.toaster_overlay_map_warm, R.mipmap.toaster_color_shift)) as GPUImageFilter
            10 -> return IFFilter.getInstance(AppHolder.context.resources, "ifbrannan.frag", intArrayOf(R.mipmap.brannan_process, R.mipmap.brannan_blowout, R.mipmap.brannan_contrast, R.mipmap.brannan_luma, R.mipmap.brannan_screen)) as GPUImageFilter
            11 -> return IFFilter.getInstance(AppHolder.context.resources, "ifinkwell.frag", intArrayOf(R.mipmap.inkwell_map)) as GPUImageFilter
            12 -> return IFFilter.getInstance(AppHolder.context.resources, "ifwalden.frag", intArrayOf(R.mipmap.walden_map, R.mipmap.vignette_map)) as GPUImageFilter
            13 -> return IFFilter.getInstance(AppHolder.context.resources,
                    "ifhefe.frag",
                    intArrayOf(R.mipmap.edge_burn, R.mipmap.hefe_map, R.mipmap.hefe_gradient_map, R.mipmap.hefe_soft_light, R.mipmap.hefe_metal)) as GPUImageFilter

            14 -> return IFFilter.getInstance(AppHolder.context.resources, "ifvalencia.frag", intArrayOf(R.mipmap.valencia_map, R.mipmap.valencia_gradient_map)) as GPUImageFilter
            15 -> return IFFilter.getInstance(AppHolder.context.resources, "ifnashville.frag", intArrayOf(R.mipmap.nashville_map)) as GPUImageFilter
            16 -> return IFFilter.getInstance(AppHolder.context.resources, "if1977.frag", intArrayOf(R.mipmap.if1977_map)) as GPUImageFilter
            17 -> return IFFilter.getInstance(AppHolder.context.resources, "iflordkelvin.frag", intArrayOf(R.mipmap.kelvin_map)) as GPUImageFilter
            else -> return GPUImageFilter(AppHolder.context.resources)
        }
    }


}
