/*
 * Shows flash-mode choices keyed by ICameraController flash constants, with useCamera2 choosing
 * one of two layouts. Each Holder's click repaints the rows, reports a changed mode to
 * onFlashModeChangeListener and closes the dialog. lastMode holds the mode last recorded by
 * setMode or a click, and it gates both the repaint and the notification. Callers sync the dialog
 * to the camera through setMode, which, unlike updateViews, also records the mode.
 */
package com.telnevia.android.camera.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telnevia.android.camera.R
import com.telnevia.android.camera.camera.ICameraController

class FlashModeDialog(activity: Activity, useCamera2: Boolean) : SelectableDialog<FlashModeDialog.Holder>(activity, if (useCamera2) R.layout.dialog_flash_mode2 else R.layout.dialog_flash_mode) {

    var onFlashModeChangeListener: OnFlashModeChangeListener? = null
    /**
     * Stays -1 after the init block, because updateViews never writes it; only setMode and a row
     * click assign it.
     */
    private var lastMode = -1

    interface OnFlashModeChangeListener {
        fun onChange(mode: Int)
    }

    override fun loadHolders() {
        holderList.add(
            Holder(
                ICameraController.FLASH_OFF,
                view.findViewById(R.id.layoutOff),
                view.findViewById<View>(R.id.tvOff) as TextView,
                view.findViewById<View>(R.id.ivOff) as ImageView
            )
        )
        holderList.add(
            Holder(
                ICameraController.FLASH_TORCH,
                view.findViewById(R.id.layoutTorch),
                view.findViewById<View>(R.id.tvTorch) as TextView,
                view.findViewById<View>(R.id.ivTorch) as ImageView
            )
        )
        // These rows may be missing from the chosen layout, in which case findViewById returns
        // null and no Holder is added, so the list holds two to four entries.
        val layoutAuto = view.findViewById<View?>(R.id.layoutAuto)
        if (layoutAuto != null) {
            holderList.add(
                Holder(
                    ICameraController.FLASH_AUTO,
                    layoutAuto,
                    view.findViewById<View>(R.id.tvAuto) as TextView,
                    view.findViewById<View>(R.id.ivAuto) as ImageView
                )
            )
        }
        val layoutOn = view.findViewById<View?>(R.id.layoutOn)
        if (layoutOn != null) {
            holderList.add(
                Holder(
                    ICameraController.FLASH_ON,
                    layoutOn,
                    view.findViewById<View>(R.id.tvOn) as TextView,
                    view.findViewById<View>(R.id.ivOn) as ImageView
                )
            )
        }
    }

    init {
        updateViews(ICameraController.FLASH_OFF)
    }

    fun updateViews(mode: Int) {
        // Skips the repaint when mode equals the recorded lastMode, so calling setMode twice with
        // one mode repaints only once.
        if (mode != lastMode) {
            for (holder in holderList) {
                if (holder.mode == mode) {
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
    }

    /**
     * Repaints before recording, because recording first would make updateViews skip the repaint
     * for a new mode.
     */
    fun setMode(mode: Int) {
        updateViews(mode)
        lastMode = mode
    }

    inner class Holder(val mode: Int, private val layoutView: View, val tv: TextView, val iv: ImageView) : SelectableDialog.Holder(layoutView) {

        override val layout: View
            get() = layoutView

        init {
            layout.setOnClickListener {
                updateViews(mode)
                // updateViews leaves lastMode untouched, so this still compares against the
                // previous mode; clicking the current mode closes the dialog without notifying.
                if (lastMode != mode) {
                    onFlashModeChangeListener?.onChange(mode)
                }
                lastMode = mode
                dismiss()
            }
        }
    }

}
