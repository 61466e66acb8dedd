/*
 * Rounded white dialog with hour, minute and second wheels that is built from a duration string
 * and passes the picked duration as a string to the callback. An "H:M:S" duration shows all three
 * wheels and returns "HH:MM:SS". A plain number of seconds hides the hour and minute wheels and
 * returns only the second wheel's value. Cancel closes the dialog without running the callback.
 */
package com.telnevia.gimbal.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View

import com.telnevia.basic.util.Utils
import com.telnevia.gimbal.R
import com.telnevia.gimbal.widget.wheelview.NumericWheelAdapter
import com.telnevia.gimbal.widget.wheelview.WheelView
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog

import kotlin.math.min

class SelectDurationDialog(
    activity: Activity,
    duration: String,
    callback: (String) -> Unit,
) :
    BaseDialog(activity, R.layout.dialog_select_duration) {

    private val timeWheel: WheelView = getView().findViewById(R.id.wheelHour)
    private val minWheel: WheelView = getView().findViewById(R.id.wheelMinute)
    private val secWheel: WheelView = getView().findViewById(R.id.wheelSecond)
    private val numericWheelAdapter2 = NumericWheelAdapter(activity, 0, 7, "%02d")
    private val numericWheelAdapter3 = NumericWheelAdapter(activity, 0, 59, "%02d")
    private val numericWheelAdapter4 = NumericWheelAdapter(activity, 0, 59, "%02d")

    init {
        // White background with corners rounded to 10dp.
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        builder.round(UiUtils.dp2pxF(10f))
        getView().background = builder.build()
        // The width is 75% of the shorter screen side, e.g. 810px on a 1080 by 2340 screen; the
        // height is fixed at 300dp.
        val min = min(UiUtils.getDisplayScreenHeight(), UiUtils.getDisplayScreenWidth())
        setSize((min * 0.75).toInt(), UiUtils.dp2px(300f))


        getView().findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        getView().findViewById<View>(R.id.tvOk).setOnClickListener { //将选中的时长通过回调返回
            val b: CharSequence
            // The input format decides the output format.
            if (duration.contains(":")) {
                b =
                    numericWheelAdapter2.getItemText(timeWheel.currentItem).toString() + ":" + numericWheelAdapter3.getItemText(
                        minWheel.currentItem
                    ) + ":" + numericWheelAdapter4.getItemText(
                        secWheel.currentItem
                    )
            } else {
                // Parsing to Int drops the leading zero, e.g. "07" becomes "7".
                val extra =
                    numericWheelAdapter4.getItemText(secWheel.currentItem)
                        .toString().toInt()
                b = extra.toString()
            }
            Logger.d("SelectDurationDialog", "b:$b")
            callback.invoke(b.toString())
            dismiss()
        }
        // The hour wheel spans 0 to 7 and the other two span 0 to 59, each wrapping around, with
        // two-digit text and no label.
        numericWheelAdapter2.setLabel("")
        timeWheel.setViewAdapter(numericWheelAdapter2)
        timeWheel.isCyclic = true
        timeWheel.setCurrentItemColor(true)
        numericWheelAdapter3.setLabel("")
        minWheel.setViewAdapter(numericWheelAdapter3)
        minWheel.isCyclic = true
        minWheel.setCurrentItemColor(true)
        numericWheelAdapter4.setLabel("")
        secWheel.setViewAdapter(numericWheelAdapter4)
        secWheel.isCyclic = true
        secWheel.setCurrentItemColor(true)

        if (duration.contains(":")) {
            // Total seconds are split into hours, minutes and seconds, e.g. 3723 gives 1, 2 and 3.
            timeWheel.setCurrentItem(Utils.parseSeconds(duration) / 3600)
            minWheel.setCurrentItem(Utils.parseSeconds(duration) % 3600 / 60)
            secWheel.setCurrentItem(Utils.parseSeconds(duration) % 60)
        } else {
            //如果是转动
            timeWheel.visibility = View.GONE
            minWheel.visibility = View.GONE
            // toInt throws NumberFormatException on a non-numeric duration; only the seconds part
            // stays visible, e.g. "75" shows 15.
            timeWheel.currentItem = duration.toInt() / 3600
            minWheel.currentItem = duration.toInt() % 3600 / 60
            secWheel.currentItem = duration.toInt() % 60
        }

    }
}
