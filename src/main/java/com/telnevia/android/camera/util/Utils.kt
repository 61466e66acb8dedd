/*
 * Shows a short custom toast whose inner layout is rotated to match a given device rotation, with
 * a vertical offset chosen from that rotation. The last computed rotations stay in the object's
 * two fields between calls.
 */
package com.telnevia.android.camera.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.telnevia.android.camera.R

object Utils {
    private var toastRotation = 0
    private var larstRotation = 0
    fun showToast(context: Context, msg: String, rotation: Int, isToastPosition: Boolean) {
        val toast = Toast(context)
        toast.setDuration(Toast.LENGTH_SHORT)
        // 90 and 270 swap here. Rotation 90 gives larstRotation 270 and a y offset of 300;
        // rotation 0 gives -300.
        larstRotation = if (rotation == 90) {
            270
        } else if (rotation == 270) {
            90
        } else {
            rotation
        }
        toastRotation = if (rotation == 90) {
            90
        } else if (rotation == 270) {
            270
        } else {
            rotation
        }
        if (larstRotation == 270 || larstRotation == 180) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 300)
        } else {
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -300)
        }
        // When set, this overrides the offset chosen above with a y offset of 0.
        if (isToastPosition) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0)
        }
        val inflater = LayoutInflater.from(context)
        val layout: View = inflater.inflate(R.layout.toast, null)
        val text: TextView = layout.findViewById<TextView>(R.id.txt_toast)
        val toastReLayout: RelativeLayout = layout.findViewById(R.id.toastReLayout)
        // Only the inner layout is rotated, not the toast window. Each rotation value, including
        // 90 and 270, passes through unchanged.
        toastReLayout.rotation = toastRotation.toFloat()
        text.text = msg
        toast.setView(layout)
        toast.show()
    }
}
