/*
 * Shows a floating panel where the user picks one of several camera parameters from a row of text
 * tabs and adjusts its value on a scale picker. initData stores the supplied parameters in a list
 * and in a SparseArray keyed by type, then builds one tab per parameter. Tapping a tab calls
 * check, which moves the checked flags and rebinds the picker to that parameter. Picker moves
 * write back into the shared Parameter object and are forwarded to onValueChangeListener. setValue
 * only acts on the parameter whose type is checkedType, so that type must be present in the data
 * passed to initData.
 */
package com.telnevia.android.camera.widget

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telnevia.android.camera.R
import com.snail.commons.utils.ImageUtils
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils

import kotlinx.android.synthetic.main.view_params_adjust.view.*

import java.text.DecimalFormat

class ParamsAdjustView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * value and checked are mutable, and the view keeps the caller's own instances, so picker
     * moves and check() change the objects the caller passed in.
     */
    data class Parameter(val type: Int, val text: String, val max: Float, val min: Float, var value: Float, var checked: Boolean)

    var onValueChangeListener: OnValueChangeListener? = null

    private val params = ArrayList<Parameter>()
    /**
     * Keyed by type, so if two inputs share a type, the later one replaces the earlier one here
     * while params keeps both.
     */
    private var paramArr = SparseArray<Parameter>()

    /**
     * Tab views whose tag holds the parameter type; a tab click uses them to recolor every tab.
     */
    private val tvList = ArrayList<TextView>()

    /**
     * Starts at WT before any parameter is checked; only initData and check change it.
     */
    var checkedType = WT
        private set

    init {
        background = ImageUtils.createDrawable(0x4D000000, 0, 0, UiUtils.dp2px(4f))
        View.inflate(context, R.layout.view_params_adjust, this)
    }

    private fun udpateValuePicker(param: Parameter, notify: Boolean) {
        // The picker is reconfigured on every call, with the step derived from the range: a range
        // under 10 steps by 1, otherwise by a tenth, e.g. min 100 and max 3200 give 310 per big
        // step.
        val builder = ScaleValuePicker.Builder()
                .setIndicateLineColor(Color.WHITE)
                .setSlider(R.drawable.slide, UiUtils.dp2px(24f), UiUtils.dp2px(-26f))
                .setTwoBigStepDifValue(if (param.max - param.min < 10) 1f else (param.max - param.min) / 10f)
                .setShortLongScaleRatio(.5f)
                .setLabelColor(Color.WHITE)
                .setScaleColor(Color.WHITE)
                .setIndicateLineColor(ContextCompat.getColor(context, R.color.text_color_blue))
                .setRange(param.min, param.max)
                .setLabelSize(UiUtils.dp2px(10f))
                .setLabelAndScaleSpace(UiUtils.dp2px(6f))
                .setScaleAlignment(1)
                .setTextFormatter(object : ScaleValuePicker.TextFormatter {
                    override fun format(value: Float): String = DecimalFormat("#0").format(value)
                })
        valuePicker.setBuilder(builder)
        // The callback captures this param, so later drags update whichever parameter was bound
        // last.
        valuePicker.setOnValueUpdateCallback(object : ScaleValuePicker.OnValueUpdateCallback {
            override fun onValueUpdate(value: Float) {
                param.value = value
                onValueChangeListener?.onValueChange(param.type, value)
            }

        })
        if (notify) {
            // Setting an unchanged value fires no callback, so notify explicitly
            if (valuePicker.value == param.value) {
                onValueChangeListener?.onValueChange(param.type, param.value)
            }
            // Goes through the picker's event path, which reaches the listener when the value
            // actually changes.
            valuePicker.value = param.value
        } else {
            // Moves the picker without informing the listener.
            valuePicker.setValueNoEvent(param.value)
        }
    }

    /**
     * With several checked entries, each one rebinds the picker and notifies in turn, and the last
     * sets checkedType. Empty input returns before the tabs are rebuilt, so the old tabs stay
     * visible.
     */
    fun initData(supportParams: List<Parameter>) {
        Logger.e("ParamsAdjustView", "initData: ${supportParams.size}, thread: ${Looper.getMainLooper() == Looper.myLooper()}")
        paramArr.clear()
        params.clear()
        for (param in supportParams) {
            params.add(param)
            paramArr.put(param.type, param)
            if (param.checked) {
                checkedType = param.type
                udpateValuePicker(param, true)
            }
        }
        if (params.isEmpty()) return
        tabContainer.removeAllViews()
        for (param in params) {
            val tv = TextView(context)
            tv.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            tv.gravity = Gravity.CENTER
            tv.text = param.text
            tv.tag = param.type
            tv.setTextColor(ContextCompat.getColor(context, if (param.checked) R.color.text_color_blue else R.color.white))
            // Selects the tapped type, then recolors all tabs by comparing their tags with it.
            tv.setOnClickListener {
                val selectedType = it.tag as Int
                check(selectedType)
                for (view in tvList) {
                    val type = view.tag as Int
                    view.setTextColor(ContextCompat.getColor(context, if (type == selectedType) R.color.text_color_blue else R.color.white))
                }
            }
            tabContainer.addView(tv)
            tvList.add(tv)
        }
    }

    fun check(type: Int) {
        // An unknown type is ignored, and reselecting the current type returns early, so no repeat
        // notification fires.
        val param = paramArr.get(type) ?: return
        if (checkedType == type) return
        checkedType = type
        for (p in params) {
            p.checked = p.type == type
        }
        udpateValuePicker(param, true)
    }

    fun setValue(value: Float, notify: Boolean) {
        val param = paramArr.get(checkedType) ?: return
        // Bounds are inclusive and out-of-range values are dropped silently; with range 0..10, 10
        // is accepted and 12 is ignored.
        if (param.min <= value && param.max >= value) {
            param.value = value
            udpateValuePicker(param, notify)
        }
    }

    /**
     * Reads the picker directly, not the stored Parameter.
     */
    fun getValue(): Float = valuePicker.value

    companion object {
        const val WT = 0
        const val MF = 1
        const val ISO = 2
        const val WB = 3
        const val EXP = 4
        const val EV = 5
    }

    interface OnValueChangeListener {
        fun onValueChange(type: Int, value: Float)
    }
}
