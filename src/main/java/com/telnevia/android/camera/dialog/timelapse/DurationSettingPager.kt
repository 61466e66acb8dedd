/*
 * Builds the time-lapse settings page: two scale selectors, one for total shooting duration and
 * one for the interval between shots, plus a text line with the resulting video length. The view
 * is inflated once on first request and then wired up; selector callbacks and updateViews share
 * the duration and interval fields to compute the video length. Each change saves the chosen
 * values to MMKV and posts an event on the camera module's event bus.
 */
package com.telnevia.android.camera.dialog.timelapse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.telnevia.android.camera.InternalCameraModule
import com.telnevia.android.camera.R
import com.telnevia.android.camera.entity.EventData
import com.telnevia.basic.util.Utils
import com.telnevia.basic.util.getMMKV
import com.telnevia.basic.widget.ScaleSelector
import com.telnevia.router.gimbal.IDelayPhotographyPathService
import com.snail.commons.utils.Logger
import com.snail.widget.viewpager.BasePagerAdapter

/**
 * The delay path service is taken in the constructor but is not used by any code in this class.
 */
class DurationSettingPager(private val context: Context, private val delayPathService: IDelayPhotographyPathService?) : BasePagerAdapter.Pager{
    private var rootView: View? = null
    private var scaleSelectorDur: ScaleSelector? = null
    private var scaleSelectorPhoto: ScaleSelector? = null
    private var cells: ArrayList<ScaleCell>? = null
    private var cellsSelectorPhoto: ArrayList<ScaleSelectorPhotoCell>? = null
    /**
     * Holds the shooting duration in seconds (minutes from the selected cell times 60); it stays 1
     * until a duration is selected or updateViews runs.
     */
    private var mDurValue= 1
    /**
     * Holds the interval cell value times 30 and is the divisor for the video length; it stays 0.5
     * until an interval is selected or updateViews runs.
     */
    private var mSeleValue: Float = 0.5f
    private var mTime = ""
    /**
     * Holds 1 divided by the selected interval in seconds, so a 0.5s interval gives 2.0.
     */
    private var fps: Double = 0.toDouble()
    private var time: Int = 0
    private var tvVideoGenerationTime: TextView? = null


    /**
     * Inflates and wires the layout only on the first call and returns the same view afterwards.
     * This call must come before updateViews, which depends on the fields that initViews sets.
     */
    override fun getContentView(): View {
        if (rootView == null) {
            rootView =
                LayoutInflater.from(context).inflate(R.layout.time_lapse_selector_layout, null)
            initViews(rootView!!)
        }
        return rootView!!
    }

    private fun initViews(view: View) {
        scaleSelectorDur = view.findViewById(R.id.scaleSelectorDur)
        scaleSelectorPhoto = view.findViewById(R.id.scaleSelectorPhoto)
        tvVideoGenerationTime = view.findViewById(R.id.tvVideoGenerationTime)
        // The cell lists must exist before the formatters and totalScales read them, because each
        // label and the scale count come from these lists.
        cells = getCells()
        cellsSelectorPhoto = getSelectorPhotoCells()
        scaleSelectorDur!!.labelFormatter = object : ScaleSelector.LabelFormatter {
            override fun format(position: Int): String {
                Logger.e("a2019", " 9999999999  cells!![position].label =    ${cells!![position].label} ")
                return cells!![position].label
            }
        }
        scaleSelectorDur!!.totalScales = cells!!.size
        scaleSelectorDur!!.disableScaleColor = 0xff5d5d5d.toInt()
        scaleSelectorDur!!.normalTextColor = 0xffffffff.toInt()
        scaleSelectorDur!!.normalTextSize = 10f
        scaleSelectorDur!!.selectedTextSize = 16f
        scaleSelectorDur!!.normalScaleHeight = 5f
        scaleSelectorDur!!.selectedScaleHeight = 8f

        scaleSelectorPhoto!!.labelFormatter = object : ScaleSelector.LabelFormatter {
            override fun format(position: Int): String {
                Logger.e("a2019", " 9999999999   cellsSelectorPhoto!![position] =    ${cellsSelectorPhoto!![position].label} ")
                return cellsSelectorPhoto!![position].label
            }
        }
        scaleSelectorPhoto!!.totalScales = cellsSelectorPhoto!!.size
        scaleSelectorPhoto!!.disableScaleColor = 0xff5d5d5d.toInt()
        scaleSelectorPhoto!!.normalTextColor = 0xffffffff.toInt()
        scaleSelectorPhoto!!.normalTextSize = 10f
        scaleSelectorPhoto!!.selectedTextSize = 16f
        scaleSelectorPhoto!!.normalScaleHeight = 5f
        scaleSelectorPhoto!!.selectedScaleHeight = 8f

        scaleSelectorDur!!.onSelectCallback = object : ScaleSelector.OnSelectCallback {
            override fun onSelect(position: Int) {
                // The video length is duration divided by interval times 30, with float division.
                // For example, 10min with a 1s interval gives 600 / 30 = 20. The result is cut to
                // an Int, so 1min with a 5s interval gives 60 / 150 = 0.4, which becomes 0.
                mDurValue = cells!![position].value * 60
                mTime = Utils.formatDuration((mDurValue / mSeleValue).toInt())
                // When the truncated length is 0, the text shows 1 instead.
                if ((mDurValue / mSeleValue).toInt() < 1) {
                    mTime = Utils.formatDuration(1)
                }
                tvVideoGenerationTime!!.text = context.getString(R.string.video_generation_time, mTime)
                // Saves the raw minute value, not the seconds held in mDurValue.
                getMMKV().encode("mmkv_camera_time_lapse_duration", cells!![position].value)
                InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.timelapse_duration_notify"))
            }
        }


        /**
         * scaleSelector选择监听
         */
        scaleSelectorPhoto!!.onSelectCallback = object : ScaleSelector.OnSelectCallback {
            override fun onSelect(position: Int) {
                // Recomputes the length against the current mDurValue, so changing the interval
                // alone still updates the text.
                mSeleValue = cellsSelectorPhoto!![position].value * 30
                mTime = Utils.formatDuration((mDurValue / mSeleValue).toInt())
                if ((mDurValue / mSeleValue).toInt() < 1){
                    mTime = Utils.formatDuration(1)
                }
                tvVideoGenerationTime!!.text = context.getString(R.string.video_generation_time, mTime)
                fps = (1f / cellsSelectorPhoto!![position].value).toDouble()
                InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.timelapse_notify"))
                Logger.e("a2019", " 9999999999   fps =    $fps ")
                getMMKV().encode("mmkv_camera_selected_timelapse_fps", fps)
                InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.timelapse_notify"))
            }
        }
    }

    /**
     * Reads both selectors' current positions and recomputes every derived value from them. It
     * saves both values and posts both events, so listeners match the selectors even if no
     * callback has fired. It throws if called before getContentView.
     */
    fun updateViews() {
        mSeleValue = cellsSelectorPhoto!![scaleSelectorPhoto!!.selectedPosition].value * 30
        mDurValue = cells!![scaleSelectorDur!!.selectedPosition].value * 60
        fps = (1f / cellsSelectorPhoto!![scaleSelectorPhoto!!.selectedPosition].value).toDouble()
        time = cells!![scaleSelectorDur!!.selectedPosition].value
        getMMKV().encode("mmkv_camera_selected_timelapse_fps", fps)
        getMMKV().encode("mmkv_camera_time_lapse_duration", time)
        mTime = Utils.formatDuration((mDurValue / mSeleValue).toInt())
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.timelapse_duration_notify"))
        InternalCameraModule.instance.eventBus.post(EventData("com.feiyu.timelapse_notify"))
        tvVideoGenerationTime!!.text = context.getString(R.string.video_generation_time, mTime)
    }

    /**
     * Builds 23 cells. The first two (-1 and 0) have empty labels, then come 1 to 9 minutes in
     * steps of 1, 10 to 50 in steps of 10, and 60 to 300 in steps of 60, labelled in hours (1h to
     * 5h). The loop exits once i passes 300.
     */
    private fun getCells(): ArrayList<ScaleCell> {
        val cells = ArrayList<ScaleCell>()
        var i = -1
        while (i <= 300) {
            when {
                i in -1 until 10 -> {
                    cells.add(ScaleCell(if (i > 0) "${i}min" else "", i))
                    i++
                    continue
                }
                i in 10 until 60 -> {
                    cells.add(ScaleCell("${i}min", i))
                    i += 10
                    continue
                }
                i in 60 until 300 -> {
                    cells.add(ScaleCell("${i / 60}h", i))
                    i += 60
                    continue
                }
                // This is the last step: i becomes 301, so the while condition fails after this
                // branch.
                i == 300 -> {
                    cells.add(ScaleCell("${i / 60}h", i))
                    // 末尾加上两个占位用的空ScaleCell
                    cells.add(ScaleCell("", i))
                    cells.add(ScaleCell("", i))
                    i++
                }
                else -> i++

            }
        }
        return cells
    }

    /**
     * Interval values are in seconds. The two leading cells (-1 and 0) have empty labels and sit
     * on the scale before the 0.5s cell.
     */
    private fun getSelectorPhotoCells(): ArrayList<ScaleSelectorPhotoCell> {
        val cells = ArrayList<ScaleSelectorPhotoCell>()
        cells.add(ScaleSelectorPhotoCell("", -1f))
        cells.add(ScaleSelectorPhotoCell("", 0f))
        cells.add(ScaleSelectorPhotoCell("0.5s", 0.5f))
        cells.add(ScaleSelectorPhotoCell("1s", 1f))
        cells.add(ScaleSelectorPhotoCell("2s", 2f))
        cells.add(ScaleSelectorPhotoCell("5s", 5f))
        cells.add(ScaleSelectorPhotoCell("10s", 10f))
        cells.add(ScaleSelectorPhotoCell("30s", 30f))
        cells.add(ScaleSelectorPhotoCell("60s", 60f))
        cells.add(ScaleSelectorPhotoCell("300s", 300f))
        // 末尾加上两个占位用的空ScaleSelectorPhotoCell
        cells.add(ScaleSelectorPhotoCell("", 900f))
        cells.add(ScaleSelectorPhotoCell("", 900f))
        return cells
    }


    /**
     * The label is shown on the scale, and the value drives the interval, the fps and the video
     * length.
     */
    private data class ScaleSelectorPhotoCell(val label: String, val value: Float)
    /**
     * The value is in minutes; it is multiplied by 60 for mDurValue and saved unchanged.
     */
    private data class ScaleCell(val label: String, val value: Int)
}
