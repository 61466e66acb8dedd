/*
 * Shows a square, non-cancelable dialog at the bottom of the screen for Hitchcock mode, where the
 * user picks a zoom duration, a zoom multiple and a zoom-in or zoom-out direction. Two
 * ScaleSelector wheels are backed by cell lists built in initViews. Their select callbacks and the
 * two direction labels write into the duration, endZoom and isZoomIn fields. The start button
 * hands those three fields to startCallback. While the dialog is shown, an orientation listener
 * rotates the whole dialog view, and on dismiss the listener is stopped and released.
 */
package com.telnevia.android.camera.dialog

import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.telnevia.android.camera.R
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.util.getMMKV
import com.telnevia.basic.widget.ScaleSelector
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog

/**
 * 希区柯克模式时，弹出的 dialog。
 */
class HitchcockModeDialog(activity: FragmentActivity) : BaseDialog(activity, R.layout.dialog_hitchcock_mode) {

    /**
     * Creates the listener only if none exists, so repeated shows without a dismiss reuse one
     * instance; the reported orientation is applied directly as degrees of rotation to the
     * dialog's root view.
     */
    override fun onShow() {
        if (orientationListener == null) {
            orientationListener = object : OrientationListener(activity) {
                override fun onOrientationChanged(orientation: Int) {
                    view.rotation = orientation.toFloat()
                }
            }
        }
        orientationListener?.start()
    }

    /**
     * Stops updates and drops the listener so the next onShow builds a new one.
     */
    override fun onDismiss() {
        orientationListener?.stop()
        orientationListener = null
    }

    private var orientationListener: OrientationListener? = null
    private val igCloseDialog: ImageView = view.findViewById(R.id.igCloseDialog)
    private val btStartZoom: Button = view.findViewById(R.id.btStartZoom)
    private val tvZoomTarget: TextView = view.findViewById(R.id.tvZoomTarget)
    private val tvZoomIn: TextView = view.findViewById(R.id.tvZoomIn)
    private val tvZoomOut: TextView = view.findViewById(R.id.tvZoomOut)
    private val scaleSelectorTime: ScaleSelector = view.findViewById(R.id.scaleSelectorTime)
    private val scaleSelectorTarget: ScaleSelector = view.findViewById(R.id.scaleSelectorTarget)

    /**
     * Defaults used if start is pressed before any selection is made: 1, 2 and zoom in.
     */
    private var duration = 1
    private var endZoom = 2
    private var isZoomIn = true

    private var cellsSelectorTime: java.util.ArrayList<ScaleCell>? = null
    private var cellsSelectorTarget: java.util.ArrayList<ScaleSelectorPhotoCell>? = null

    /**
     * Runs after the property initializers above, so the views looked up there are ready for
     * initViews; moving this block above them would read uninitialized fields.
     */
    init {
        super.setGravity(Gravity.BOTTOM)
        super.setSize(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenWidth())
        super.setAnimation(R.anim.dialog_in_from_bottom)
        super.setCancelable(false)
        initViews()

        igCloseDialog.setOnClickListener {
            dismiss()
        }

        // Reads the fields at click time, so the callback gets whatever the selectors and
        // direction labels last set; nothing happens when no callback is assigned.
        btStartZoom.setOnClickListener {b ->
            startCallback?.let { callback ->
                callback(this.duration, this.endZoom, this.isZoomIn)
            }
        }

    }

    private fun initViews() {
        cellsSelectorTime = getSelectorTimeCells()
        cellsSelectorTarget = getSelectorTargetCells()

        scaleSelectorTime.labelFormatter = object : ScaleSelector.LabelFormatter {
            override fun format(position: Int): String {
                return cellsSelectorTime!![position].label
            }
        }

        // Sized to the whole list including padding cells, so selector positions map one-to-one
        // onto list indices.
        scaleSelectorTime.totalScales = cellsSelectorTime!!.size
        scaleSelectorTime.disableScaleColor = 0xFF5D5D5D.toInt()
        scaleSelectorTime.normalTextColor = Color.WHITE
        scaleSelectorTime.normalTextSize = 10f
        scaleSelectorTime.selectedTextSize = 16f
        scaleSelectorTime.normalScaleHeight = 5f
        scaleSelectorTime.selectedScaleHeight = 8f

        scaleSelectorTarget.labelFormatter = object : ScaleSelector.LabelFormatter {
            override fun format(position: Int): String {
                return cellsSelectorTarget!![position].label
            }
        }

        scaleSelectorTarget.totalScales = cellsSelectorTarget!!.size
        scaleSelectorTarget.disableScaleColor = 0xFF5D5D5D.toInt()
        scaleSelectorTarget.normalTextColor = Color.WHITE
        scaleSelectorTarget.normalTextSize = 10F
        scaleSelectorTarget.selectedTextSize = 14F
        scaleSelectorTarget.normalScaleHeight = 5f
        scaleSelectorTarget.selectedScaleHeight = 8f

        scaleSelectorTime.onSelectCallback = object : ScaleSelector.OnSelectCallback { override fun onSelect(position: Int) {
            // Position 2 is the "1s" cell and sets duration to 1; selecting a padding position
            // sets -1 or 0.
            this@HitchcockModeDialog.duration = cellsSelectorTime!![position].value
            Logger.e("a2019"," 9999999999   cel cellsSelectorTime!![position].value =    "+cellsSelectorTime!![position].value+" ")
        } }

        scaleSelectorTarget.onSelectCallback = object : ScaleSelector.OnSelectCallback { override fun onSelect(position: Int) {
            // With a stored maximum of 5, position 2 sets endZoom to 2 and position 5 sets it to
            // 5.
            this@HitchcockModeDialog.endZoom = cellsSelectorTarget!![position].value

            Logger.e("a2019"," 9999999999   cel cellsSelectorTarget!![position].value =    "+cellsSelectorTarget!![position].value+" ")
        } }

        // Highlights the chosen direction by inverting its colors, restores the other label, then
        // switches the caption of the target selector between the target-multiple and
        // initial-multiple strings.
        tvZoomIn.setOnClickListener{tv ->
            this@HitchcockModeDialog.isZoomIn = true

            tvZoomOut.setTextColor(Color.WHITE)
            tvZoomOut.setBackgroundColor(Color.BLACK)

            this@HitchcockModeDialog.tvZoomIn.setTextColor(Color.BLACK)
            this@HitchcockModeDialog.tvZoomIn.setBackgroundColor(Color.WHITE)
            tvZoomTarget.text = context.getString(R.string.tv_target_multiple)
        }

        tvZoomOut.setOnClickListener{tv ->
            this@HitchcockModeDialog.isZoomIn = false

            tvZoomIn.setTextColor(Color.WHITE)
            tvZoomIn.setBackgroundColor(Color.BLACK)

            this@HitchcockModeDialog.tvZoomOut.setTextColor(Color.BLACK)
            this@HitchcockModeDialog.tvZoomOut.setBackgroundColor(Color.WHITE)

            tvZoomTarget.text = context.getString(R.string.tv_initial_multiple)
        }
    }

    private fun getSelectorTimeCells(): java.util.ArrayList<ScaleCell> {
        val cells = java.util.ArrayList<ScaleCell>()

        // Two empty-label cells on each side (values -1 and 0) surround the labelled entries 1s to
        // 20s, giving 24 cells whose real values sit at indices 2 to 21.
        cells.add(ScaleCell("", -1))
        cells.add(ScaleCell("", 0))
        for (i in 1..20) {
            cells.add(ScaleCell("${i}s",i))
        }
        cells.add(ScaleCell("", 0))
        cells.add(ScaleCell("",0))
        return cells
    }

    private fun getSelectorTargetCells(): java.util.ArrayList<ScaleSelectorPhotoCell> {
        val cells = java.util.ArrayList<ScaleSelectorPhotoCell>()

        cells.add(ScaleSelectorPhotoCell("", -1))
        cells.add(ScaleSelectorPhotoCell("", 0))

        val mmkv = getMMKV()
        // The upper bound is the stored maximum camera zoom, defaulting to 2; a stored value below
        // 2 leaves the loop empty and only the four padding cells remain.
        val max = mmkv.decodeInt("mmkv_camera_max_zoom", 2)
        for (i in 2..max) {
            cells.add(ScaleSelectorPhotoCell(context.getString(R.string.tv_zoom_times, i), i))
        }

        cells.add(ScaleSelectorPhotoCell("",0))
        cells.add(ScaleSelectorPhotoCell("",0))
        return cells
    }

    data class ScaleCell constructor(val label: String, val value: Int)

    data class ScaleSelectorPhotoCell constructor(val label: String, val value: Int)

    var startCallback: ((duration: Int, endZoom: Int, isZoomIn: Boolean) -> Unit)? = null
}
