/*
 * Shows a picker between TYPE_FACE and TYPE_OBJECT, built on SelectableDialog, whose holderList
 * this class fills from the inflated layout. Each Holder's click asks trackTypeChangeListener
 * whether to switch. Only a true answer repaints the rows through updateViews and records
 * trackType. The face row starts highlighted, and every click closes the dialog.
 */
package com.telnevia.android.camera.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.android.camera.R

class FaceObjectDialog(activity: Activity) : SelectableDialog<FaceObjectDialog.Holder>(activity, R.layout.dialog_face_object) {
    companion object {
        const val TYPE_FACE = 0
        const val TYPE_OBJECT = 1
    }

    var trackTypeChangeListener: OnTrackTypeChangeListener? = null
    /**
     * Starts at -1, but the init block sets it to TYPE_FACE. Only updateViews writes it, so it
     * tracks the highlighted row.
     */
    var trackType = -1
        private set

    override fun loadHolders() {
        holderList.add(Holder(TYPE_FACE, view.findViewById(R.id.layoutFace), view.findViewById<View>(R.id.tvFace) as TextView, view.findViewById<View>(R.id.ivFace) as ImageView))
        holderList.add(Holder(TYPE_OBJECT, view.findViewById(R.id.layoutObject), view.findViewById<View>(R.id.tvObject) as TextView, view.findViewById<View>(R.id.ivObject) as ImageView))
    }

    init {
        updateViews(TYPE_FACE)
    }

    fun updateViews(type: Int) {
        trackType = type
        for (holder in holderList) {
            if (holder.type == type) {
                holder.iv.setColorFilter(selectColor)
                holder.tv.setTextColor(selectColor)
                holder.layout.background = selectedFrame
            } else {
                holder.iv.setColorFilter(Color.WHITE)
                holder.tv.setTextColor(Color.WHITE)
                holder.layout.background = normalFrame
            }
        }
    }

    inner class Holder(val type: Int, private val layoutView: View, val tv: TextView, val iv: ImageView) : SelectableDialog.Holder(layoutView) {

        override val layout: View
            get() = layoutView

        init {
            layout.setOnClickListener {
                // With no listener, or a click on the row already selected, nothing changes and
                // the dialog just closes.
                if (trackTypeChangeListener != null && trackType != type) {
                    // A false return vetoes the switch, leaving trackType and the highlight as
                    // they were.
                    if (trackTypeChangeListener!!.onTrackTypeChange(type)) {
                        updateViews(type)
                    }
                }
                dismiss()
            }
        }
    }

    interface OnTrackTypeChangeListener {
        fun onTrackTypeChange(type: Int): Boolean
    }

}
