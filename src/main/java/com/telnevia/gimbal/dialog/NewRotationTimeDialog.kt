/*
 * Wheel picker dialog that reads a duration from its Bundle, shows it on hour, minute and second
 * wheels, and on OK returns the picked value under RETURN_TIME_DATA to the registered listener. An
 * "H:M:S" input shows all three wheels and returns the same format. A plain seconds input shows
 * only the second wheel and returns only that number.
 */
package com.telnevia.gimbal.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.telnevia.basic.model.entity.Theme
import com.telnevia.basic.ui.dialog.styleable.SimpleDialog
import com.telnevia.basic.util.Utils
import com.telnevia.gimbal.R
import com.telnevia.gimbal.widget.wheelview.NumericWheelAdapter
import com.telnevia.gimbal.widget.wheelview.WheelView
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils

class NewRotationTimeDialog(activity: Activity, parameter: Bundle) :
    SimpleDialog(activity, R.layout.dialog_course_rotation, false) {
    private val timeWheel: WheelView
    private val minWheel: WheelView
    private val secWheel: WheelView
    private var listener: RotationDialogListener? = null
    private val numericWheelAdapter2: NumericWheelAdapter
    private val numericWheelAdapter3: NumericWheelAdapter
    private val numericWheelAdapter4: NumericWheelAdapter
    /**
     * Falls back to "00:00:00" when TIME_DATA is missing, so the three-wheel mode is the default.
     */
    private val timeDate = parameter.getString(TIME_DATA) ?: "00:00:00"


    override fun getSubviewHeight(portrait: Boolean): Int {
        return UiUtils.dp2px(300f)
    }

    interface RotationDialogListener {
        fun onDialogResult(data: Bundle)
    }

    fun setRotationDialogListener(listener: RotationDialogListener) {
        this.listener = listener
    }

    companion object {
        const val TIME_DATA = "TIME_DATA"
        const val RETURN_TIME_DATA = "RETURN_TIME_DATA"
    }

    init {
        hideCloseIcon()
        theme = Theme.WHITE
        timeWheel = contentContainer.findViewById<View>(R.id.wheeL_time) as WheelView
        minWheel = contentContainer.findViewById<View>(R.id.wheeL_min) as WheelView
        secWheel = contentContainer.findViewById<View>(R.id.wheeL_sec) as WheelView
        // The hour wheel spans 0 to 7 and the minute and second wheels span 0 to 59, all shown as
        // two digits.
        numericWheelAdapter2 = NumericWheelAdapter(activity, 0, 7, "%02d")
        numericWheelAdapter3 = NumericWheelAdapter(activity, 0, 59, "%02d")
        numericWheelAdapter4 = NumericWheelAdapter(activity, 0, 59, "%02d")
        Logger.d("NewRotationTimeDialog", "timeDate:$timeDate")

        // The colon picks the mode; the same test is repeated in the OK handler, so both sides
        // agree on the output format.
        if (timeDate.contains(":")) {
            // Total seconds are split into hours, minutes and seconds, e.g. 3723 gives 1, 2 and 3.
            timeWheel.setCurrentItem(Utils.parseSeconds(timeDate) / 3600)
            minWheel.setCurrentItem(Utils.parseSeconds(timeDate) % 3600 / 60)
            secWheel.setCurrentItem(Utils.parseSeconds(timeDate) % 60)
        } else {
            //如果是转动
            timeWheel.visibility = View.GONE
            minWheel.visibility = View.GONE
            // toInt throws NumberFormatException on a non-numeric value; with "75" the second
            // wheel is set to 15.
            timeWheel.currentItem = timeDate.toInt() / 3600
            minWheel.currentItem = timeDate.toInt() % 3600 / 60
            secWheel.currentItem = timeDate.toInt() % 60
        }
        Logger.d("NewRotationTimeDialog", "timeDate-after:$timeDate")
        //点击取消
        contentContainer.findViewById<View>(R.id.cancel).setOnClickListener { //关闭对话框
            dismiss()
        }
        //确定按钮 点击事件
        contentContainer.findViewById<View>(R.id.tvOk).setOnClickListener { //将选中的时间通过回调返回
            val b: CharSequence
            if (timeDate.contains(":")) {
                // Joins the three wheels' two-digit texts, e.g. "01:02:03".
                b =
                    numericWheelAdapter2.getItemText(timeWheel.currentItem).toString() + ":" + numericWheelAdapter3.getItemText(
                        minWheel.currentItem
                    ) + ":" + numericWheelAdapter4.getItemText(
                        secWheel.currentItem
                    )
            } else {
                // Parsing to Int and back drops the leading zero, e.g. "05" becomes "5"; hours and
                // minutes are not included.
                b =
                    (numericWheelAdapter4.getItemText(secWheel.currentItem).toString().toInt()).toString()
            }
            Logger.d("NewRotationTimeDialog", "b:$b")
            val bundle = Bundle()
            bundle.putString(RETURN_TIME_DATA, b)
            // setRotationDialogListener must be called before OK is pressed, or the !! throws.
            listener!!.onDialogResult(bundle)
            dismiss()
        }
        // Each wheel gets an empty label and wraps around past its ends.
        numericWheelAdapter2.setLabel("")
        timeWheel.setViewAdapter(numericWheelAdapter2)
        timeWheel.setCyclic(true)
        timeWheel.setCurrentItemColor(true)
        numericWheelAdapter3.setLabel("")
        minWheel.setViewAdapter(numericWheelAdapter3)
        minWheel.setCyclic(true)
        minWheel.setCurrentItemColor(true)
        numericWheelAdapter4.setLabel("")
        secWheel.setViewAdapter(numericWheelAdapter4)
        secWheel.setCyclic(true)
        secWheel.setCurrentItemColor(true)
    }
}
