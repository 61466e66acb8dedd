/*
 * Provides a pager page listing captured point thumbnails followed by a trailing placeholder row,
 * and inflates its view lazily on the first getContentView call. Tapping the placeholder fires
 * addBitmapCallback so the owner can capture a frame, which the owner then returns through
 * addBitmapPoint. Deleting a row removes it from the list behind the adapter and passes the same
 * index to the path service when one is given.
 */
package com.telnevia.android.camera.dialog.timelapse

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.telnevia.android.camera.R
import com.telnevia.android.camera.adapter.TrackDelayListAdapter
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.snail.widget.viewpager.BasePagerAdapter

class RecordPointPager(
    private val context: Context,
    private val delayPathService: IDelayPhotographyPathService?
) : BasePagerAdapter.Pager {
    private var lv: ListView? = null
    private var rootView: View? = null
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val onePieceList = arrayListOf<Bitmap>()
    private val adapter = TrackDelayListAdapter(context, onePieceList)
    var addBitmapCallback: () -> Unit = {}
    override fun getContentView(): View {
        // Inflation and listener setup happen once, and later calls reuse the same view.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.time_lapse_listview_layout,null)
            initViews(rootView!!)
        }
        return rootView!!
    }

    private fun initViews(view: View) {
        lv = view.findViewById(R.id.lvTimeLapse)
        // The last item is the placeholder that triggers adding a new point
        onePieceList.add(BitmapFactory.decodeResource(context.resources,R.mipmap.ic_launcher))
        adapter.onDeleteListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // The adapter tags each delete view with its row index. Because the placeholder
                // stays last, that index also matches the point's index in the service: for [A, B,
                // placeholder], deleting tag 1 removes B and point 1.
                val position = v.tag as Int
                onePieceList.removeAt(position)
                adapter.notifyDataSetChanged()
                delayPathService?.deletePoint(position)
            }
        }
        lv!!.adapter = adapter
        lv!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only the final row, the placeholder, reacts to taps, and the thumbnail rows
                // ignore them.
                if (position == onePieceList.size - 1) {
                    addBitmapCallback.invoke()
                }
            }
        })
    }

    /**
     * lv is set only in initViews, so getContentView must run before this is called.
     */
    fun addBitmapPoint(bitmap: Bitmap) {
        // Insert before the trailing placeholder item
        onePieceList.add(onePieceList.size - 1, bitmap)
        adapter.notifyDataSetChanged()
        // For [placeholder], the bitmap is inserted at 0, giving [bitmap, placeholder], and the
        // list scrolls to index 1.
        lv!!.setSelection(onePieceList.size - 1)
    }

}
