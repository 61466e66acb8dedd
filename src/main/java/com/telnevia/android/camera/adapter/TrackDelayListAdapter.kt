/*
 * Backs a list of time-lapse frames, one bitmap per row, with rows built by an anonymous holder
 * that inflates a fixed layout. The last position shows the add-photo block instead of a preview,
 * so its bitmap is not visible. Every other row shows its frame with a DelayPhotoMask numbered
 * from 1, whose upper and lower lines join neighbouring frames. All delete buttons share
 * onDeleteListener, and each button's tag holds its row position so the listener can tell which
 * frame was tapped.
 */
package com.telnevia.android.camera.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.telnevia.android.camera.R
import com.telnevia.android.camera.widget.DelayPhotoMask
import com.snail.commons.utils.UiUtils
import com.snail.widget.listview.BaseListAdapter
import com.snail.widget.listview.BaseViewHolder

class TrackDelayListAdapter(context: Context, list: MutableList<Bitmap>) :
        BaseListAdapter<Bitmap>(context, list) {

    /**
     * Read when each row view is created, so it must be set before the list first builds its rows.
     */
    var onDeleteListener: View.OnClickListener? = null

    override fun createViewHolder(viewType: Int): BaseViewHolder<Bitmap> {

        return object : BaseViewHolder<Bitmap>() {
            var itemPreview: ImageView? = null
            var itemDeletePhoto: ImageView? = null
            var reLayoutDelay: RelativeLayout? = null
            var layoutPreview: RelativeLayout? = null
            var mask: DelayPhotoMask? = null
            var imgAddPhoto : ImageView? = null

            override fun createView(): View {
                val layoutInflater = LayoutInflater.from(context)
                // Inflated without a parent.
                val itemView = layoutInflater.inflate(R.layout.time_lapse_mode_listview_item, null)

                itemPreview = itemView.findViewById(R.id.itemPreview)
                itemDeletePhoto = itemView.findViewById(R.id.itemDeletePhoto)
                reLayoutDelay = itemView.findViewById(R.id.reLayoutDelay)
                layoutPreview = itemView.findViewById(R.id.layoutPreview)
                mask = itemView.findViewById(R.id.mask)
                imgAddPhoto = itemView.findViewById(R.id.imgAddPhoto)

                itemDeletePhoto!!.setOnClickListener(onDeleteListener)

                // Mask styling is fixed once per view: 30dp text, 2dp ring, 80% opacity.
                mask!!.textSize = UiUtils.dp2pxF(30f)
                mask!!.alpha = 0.8f
                mask!!.ringWidth = UiUtils.dp2pxF(2f)

                return itemView
            }

            override fun onBind(bitmap: Bitmap, position: Int) {
                // The last position becomes the add-photo row. For example, with 4 items,
                // positions 0 to 2 are previews and 3 is the add row.
                if (position == items!!.size - 1) {
                    reLayoutDelay!!.visibility = View.VISIBLE
                    layoutPreview!!.visibility = View.GONE
                } else {
                    reLayoutDelay!!.visibility = View.GONE
                    layoutPreview!!.visibility = View.VISIBLE
                }
                // The first frame draws only its lower line and the last frame before the add row
                // draws only its upper line. With 4 items, position 0 has lower only, 1 has both,
                // and 2 has upper only. With 2 items, position 0 takes the first branch.
                if (position == 0) {
                    mask!!.showUpperLine = false
                    mask!!.showLowerLine = true
                } else if (position == items!!.size - 2) {
                    mask!!.showUpperLine = true
                    mask!!.showLowerLine = false
                } else {
                    mask!!.showUpperLine = true
                    mask!!.showLowerLine = true
                }

                mask!!.text = (position + 1).toString()
                mask!!.invalidate()
                itemPreview!!.setImageBitmap(bitmap)
                // Rewritten on every bind, so a recycled view reports its current position.
                itemDeletePhoto!!.tag = position
            }
        }
    }
}
