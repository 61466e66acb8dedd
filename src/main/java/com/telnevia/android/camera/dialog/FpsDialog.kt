/*
 * Offers eight time-lapse intervals, from 500 ms to five minutes, as selectable text rows on
 * SelectableDialog. A click repaints the rows through updateViews. It then hands the interval to
 * onFpsSelectListener as frames per second, seconds and the row's label, and closes the dialog.
 * The 500 ms row starts highlighted.
 */
package com.telnevia.android.camera.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.telnevia.android.camera.R

class FpsDialog(activity: Activity) : SelectableDialog<FpsDialog.Holder>(activity, R.layout.dialog_time_lapse_fps) {

    var onFpsSelectListener: OnFpsSelectListener? = null
    private var lastUnitMillis = 0

    interface OnFpsSelectListener {
        fun onFpsSelect(fps: Double, secend: Float, text: CharSequence)
    }

    override fun loadHolders() {
        holderList.add(Holder(500, view.findViewById<View>(R.id.tv_time_lapse_one) as TextView))
        holderList.add(Holder(1000, view.findViewById<View>(R.id.tv_time_lapse_two) as TextView))
        holderList.add(Holder(2000, view.findViewById<View>(R.id.tv_time_lapse_three) as TextView))
        holderList.add(Holder(5000, view.findViewById<View>(R.id.tv_time_lapse_four) as TextView))
        holderList.add(Holder(10000, view.findViewById<View>(R.id.tv_time_lapse_five) as TextView))
        holderList.add(Holder(30000, view.findViewById<View>(R.id.tv_time_lapse_six) as TextView))
        holderList.add(Holder(60000, view.findViewById<View>(R.id.tv_time_lapse_seven) as TextView))
        // 60 * 5 * 1000 = 300000 ms, a five-minute interval.
        holderList.add(Holder(60 * 5 * 1000, view.findViewById<View>(R.id.tv_time_lapse_eight) as TextView))
    }

    init {
        updateViews(500)
    }

    fun updateViews(unitMillis: Int) {
        if (unitMillis != lastUnitMillis) {
            for (holder in holderList) {
                if (holder.unitMillis == unitMillis) {
                    holder.layout.setTextColor(selectColor)
                    holder.layout.background = selectedFrame
                } else {
                    holder.layout.setTextColor(Color.WHITE)
                    holder.layout.background = normalFrame
                }
            }
        }
    }

    /**
     * unitMillis is the per-frame interval in milliseconds from which fps and seconds are derived.
     * The row's TextView is both its label and its clickable layout.
     */
    inner class Holder(val unitMillis: Int, private val layoutView: TextView) : SelectableDialog.Holder(layoutView) {

        override val layout: TextView
            get() = layoutView

        init {
            layout.setOnClickListener {
                updateViews(unitMillis)
                if (unitMillis != lastUnitMillis) {
                    // fps is the reciprocal of the interval in seconds: 2000 ms gives 1000.0 /
                    // 2000 = 0.5 fps and 2.0 s, while 300000 ms gives about 0.0033 fps and 300.0
                    // s.
                    onFpsSelectListener?.onFpsSelect(1000.0 / unitMillis, unitMillis.toFloat() / 1000, layout.text)
                }
                dismiss()
            }
        }
    }

}
