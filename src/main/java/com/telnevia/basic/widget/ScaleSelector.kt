/*
 * Horizontal scale picker. After the first layout pass gives the view a width, it fills a row with
 * totalScales equal cells, each a label above a tick mark, so that displayScales cells span the
 * width; the cell in the middle slot counts as selected. While the user drags, the label and tick
 * of the centre cell and of the next cell are blended between normal and selected size and colour
 * by the scroll fraction. After release, a 30 ms polling loop waits for scrolling to stop, snaps
 * to the nearest cell boundary with an OverScroller, and reports a changed selection through
 * onSelectCallback.
 */
package com.telnevia.basic.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.OverScroller
import android.widget.RelativeLayout
import android.widget.TextView

import com.snail.commons.utils.UiUtils

class ScaleSelector : HorizontalScrollView {

    /**
     * Supplies the label text for the cell at an index; when no formatter is set, the index itself
     * is shown. An empty string makes adjustChildViewParams draw that cell as disabled.
     */
    interface LabelFormatter {
        fun format(position: Int): String
    }

    /**
     * Row holding one cell per scale; the layout listener appends a full set of cells each time it
     * fires.
     */
    private var container = LinearLayout(context)

    /**
     * Drives the snap animation only; the polling runnable steps it by hand with
     * computeScrollOffset and scrollTo.
     */
    private val scroller = OverScroller(context)

    private val globalLayoutListener = GlobalLayoutListener()

    var labelFormatter: LabelFormatter? = null
    var typeface: Typeface? = null

    /**
     * Number of cells built; a change takes effect only at the first layout or after
     * notifyDataSetChange.
     */
    var totalScales = 5

    /**
     * Number of cells across the view width; each cell is width / displayScales pixels wide, and
     * displayScales / 2 is the centre slot, e.g. 5 gives slot 2.
     */
    var displayScales = 5

    /**
     * Discards the cells and schedules a rebuild: the listener is removed before it is added so it
     * is never registered twice, and requestLayout forces the layout pass that fires it. Set
     * totalScales, the formatter and the style properties before calling this.
     */
    fun notifyDataSetChange() {
        container.removeAllViews()
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        requestLayout()
    }

    /**
     * Text sizes are applied in dp units; scale heights and widths are passed through
     * UiUtils.dp2px.
     */
    var normalTextSize = 12f

    var selectedTextSize = 24f

    var normalTextColor = Color.WHITE

    var selectedTextColor = 0xFFE61E08.toInt()

    var disableScaleColor = 0xFF555555.toInt()

    var normalScaleHeight = 10f

    var selectedScaleHeight = 16f

    var normalScaleWidth = 1f

    var selectedScaleWidth = 3f

    /**
     * False from touch down until onStop; only while it is false does the polling loop record
     * lastScrollX.
     */
    var isIdle = true
        private set

    /**
     * scrollX seen on the previous polling tick; two equal readings mean scrolling has stopped.
     */
    private var lastScrollX = 0

    /**
     * Position requested by selectPosition before any cells existed; the layout listener applies
     * it and resets it to -1.
     */
    private var orderPosition = -1

    /**
     * True while a snap started by handleAutoScroll is running, so the polling loop steps the
     * scroller instead of starting another snap.
     */
    private var autoScrolling = false

    var selectedPosition = 0
        private set

    private inner class GlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself makes the build run once per registration; otherwise every later
            // layout pass would append another set of cells.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            for (i in 0 until totalScales) {
                RelativeLayout(context).let {
                    // Each cell is one slot wide, e.g. width 500 with displayScales 5 gives 100 px
                    // cells.
                    it.layoutParams = LinearLayout.LayoutParams(width / displayScales, ViewGroup.LayoutParams.MATCH_PARENT)
                    TextView(context).apply {
                        this@ScaleSelector.typeface?.let { face ->
                            setTypeface(face, Typeface.BOLD)
                        }
                        Log.e("format", " i = $i")
                        text = labelFormatter?.format(i) ?: i.toString()
                        setTextColor(normalTextColor)
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize)
                        // Label height is fixed at 1.2 times the selected text size, so it stays
                        // the same as the text grows toward the selected size.
                        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (UiUtils.dp2px(selectedTextSize) * 1.2).toInt())
                                .apply {
                                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                                }
                        gravity = Gravity.CENTER_VERTICAL
                        it.addView(this)
                    }

                    // The tick holder is as wide as a selected tick and 1.3 times its height,
                    // bottom-aligned, so the inner bar can be resized inside it.
                    RelativeLayout(context).let { scalesLayout ->
                        scalesLayout.layoutParams = RelativeLayout.LayoutParams(UiUtils.dp2px(selectedScaleWidth), (UiUtils.dp2px(selectedScaleHeight) * 1.3).toInt())
                                .apply {
                                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                }
                        // This inner bar is the view that adjustChildViewParams recolours and
                        // resizes; it starts at normal height in the normal text colour.
                        View(context).apply {
                            setBackgroundColor(normalTextColor)
                            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(normalScaleHeight))
                                    .apply {
                                        addRule(RelativeLayout.CENTER_VERTICAL)
                                    }
                            scalesLayout.addView(this)
                        }
                        it.addView(scalesLayout)

                    }.let { _ ->
                        container.addView(it)
                    }
                }
            }
            // A queued position is applied now that the cells and the width exist; otherwise the
            // selection is derived from the current scroll offset.
            if (orderPosition > 0) {
                doSelect(orderPosition)
                orderPosition = -1
            } else {
                selectedPosition = displayScales / 2 + scrollX / (width / displayScales)
                adjustChildViewParams()
            }
        }
    }

    /**
     * Blends normalTextColor toward selectedTextColor channel by channel; scale 0 gives the normal
     * colour and 1 the selected one, e.g. red 200 to 100 at 0.25 gives 200 + (100 - 200) * 0.25 =
     * 175.
     */
    private fun getColor(scale: Float): Int {
        val alpha: Int = (normalTextColor shr 24) and 0xFF
        val red: Int = (normalTextColor shr 16) and 0xFF
        val green: Int = (normalTextColor shr 8) and 0xFF
        val blue: Int = normalTextColor and 0xFF

        val selectedAlpha: Int = (selectedTextColor shr 24) and 0xFF
        val selectedRed: Int = (selectedTextColor shr 16) and 0xFF
        val selectedGreen: Int = (selectedTextColor shr 8) and 0xFF
        val selectedBlue: Int = selectedTextColor and 0xFF

        return Color.argb((alpha + (selectedAlpha - alpha) * scale).toInt(), (red + (selectedRed - red) * scale).toInt()
                , (green + (selectedGreen - green) * scale).toInt()
                , (blue + (selectedBlue - blue) * scale).toInt())
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    /**
     * The listener is registered here because cell widths depend on the view width, which is known
     * only after layout; scroll bars and overscroll are turned off.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        overScrollMode = View.OVER_SCROLL_NEVER
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        container.orientation = LinearLayout.HORIZONTAL
        container.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)

        addView(container)
    }

    /**
     * Finds the nearest cell boundary and starts an OverScroller animation toward it, returning
     * false when already aligned. With 100 px cells, scrollX 260 leaves 60, more than half, so the
     * target is 300; scrollX 240 gives 200. An exact half stays at the lower boundary.
     */
    private fun handleAutoScroll(): Boolean {
        //自动调整滚动偏移
        val offset = width / displayScales
        val diff = scrollX % offset
        val target = if (diff > offset / 2) {
            scrollX + offset - diff
        } else {
            scrollX - diff
        }
        return if (scrollX != target) {
            autoScrolling = true
            scroller.startScroll(scrollX, 0, (target - scrollX), 0)
            true
        } else {
            false
        }
    }

    /**
     * Before the cells exist, the request is stored and the layout listener applies it; afterwards
     * it is applied directly.
     */
    fun selectPosition(position: Int) {
        if (container.childCount > 0) {
            doSelect(position)
        } else {
            orderPosition = position
        }
    }

    /**
     * Runs after a 10 ms delay and ignores positions outside 0 until totalScales. It scrolls so
     * the position lands in the centre slot, e.g. position 4 with 5 slots of 100 px scrolls to
     * 200, and it sets selectedPosition without calling onSelectCallback.
     */
    private fun doSelect(position: Int) {
        postDelayed({
            if (position in 0 until totalScales) {
                scrollTo((position - displayScales / 2) * (width / displayScales), 0)
                selectedPosition = position
                adjustChildViewParams()
            }
        }, 10L)
    }

    /**
     * Down cancels any snap and stops the polling loop, move refreshes the cell styles, and up
     * restarts the loop. Clearing lastScrollX on up means the first tick reads as stopped only if
     * scrollX is itself 0. Every event still reaches HorizontalScrollView for dragging and
     * flinging.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            when (action) {
                MotionEvent.ACTION_UP -> {
                    lastScrollX = 0
                    stateCheckHandler.post(stateCheckRunnable)
                }
                MotionEvent.ACTION_DOWN -> {
                    isIdle = false
                    if (!scroller.isFinished) {
                        autoScrolling = false
                        scroller.abortAnimation()
                    }
                    stateCheckHandler.removeCallbacks(stateCheckRunnable)
                }
                MotionEvent.ACTION_MOVE -> {
                    adjustChildViewParams()
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    /**
     * The centre index and blend fraction come from scrollX. With 100 px cells, scrollX 250 gives
     * index 2 + 2 = 4 and scale 0.5, so cell 4 is halfway from selected to normal and cell 5
     * halfway from normal to selected. Every other cell resets to normal, and cells with an empty
     * label get the disable colour at normal size.
     */
    private fun adjustChildViewParams() {
        if (scrollX >= 0) {
            val offsetX = scrollX % (width / displayScales)
            val position = displayScales / 2 + scrollX / (width / displayScales)
            val scale = offsetX / (width.toFloat() / displayScales)
            for (i in 0 until container.childCount) {
                val rootLayout = container.getChildAt(i) as ViewGroup
                val tvLabel = rootLayout.getChildAt(0) as TextView
                val scales = (rootLayout.getChildAt(1) as ViewGroup).getChildAt(0)
                val scalesParams = scales.layoutParams
                if (tvLabel.text.isEmpty()) {
                    scales.setBackgroundColor(disableScaleColor)
                    scalesParams.height = UiUtils.dp2px(normalScaleHeight)
                    scalesParams.width = UiUtils.dp2px(normalScaleWidth)
                    continue
                }
                when (i) {
                    position -> {
                        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize - ((selectedTextSize - normalTextSize) * scale))
                        tvLabel.setTextColor(getColor(1 - scale))
                        scalesParams.height = UiUtils.dp2px(selectedScaleHeight - (selectedScaleHeight - normalScaleHeight) * scale)
                        scalesParams.width = UiUtils.dp2px(selectedScaleWidth - (selectedScaleWidth - normalScaleWidth) * scale)
                        scales.setBackgroundColor(getColor(1 - scale))
                    }
                    position + 1 -> {
                        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize + ((selectedTextSize - normalTextSize) * scale))
                        tvLabel.setTextColor(getColor(scale))
                        scalesParams.height = UiUtils.dp2px(normalScaleHeight + (selectedScaleHeight - normalScaleHeight) * scale)
                        scalesParams.width = UiUtils.dp2px(normalScaleWidth + (selectedScaleWidth - normalScaleWidth) * scale)
                        scales.setBackgroundColor(getColor(scale))
                    }
                    else -> {
                        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize)
                        tvLabel.setTextColor(normalTextColor)
                        scalesParams.height = UiUtils.dp2px(normalScaleHeight)
                        scalesParams.width = UiUtils.dp2px(normalScaleWidth)
                        scales.setBackgroundColor(normalTextColor)
                    }
                }
            }
        }
    }

    /**
     * Called from handleCallback only when the settled position differs from the last one
     * reported.
     */
    var onSelectCallback: OnSelectCallback? = null

    /**
     * Starts at -1, so the first settled position differs from it and is reported.
     */
    private var lastSelectedPosition = -1

    interface OnSelectCallback {
        fun onSelect(position: Int)
    }

    /**
     * Ends a gesture: marks the view idle, stops the polling loop and reports the settled
     * position.
     */
    private fun onStop() {
        isIdle = true
        autoScrolling = false
        lastScrollX = 0
        stateCheckHandler.removeCallbacks(stateCheckRunnable)
        handleCallback()
    }

    /**
     * Rounds to the nearest cell in the same way as handleAutoScroll, e.g. scrollX 260 with 100 px
     * cells and 5 slots gives 2 + 2 + 1 = 5.
     */
    private fun handleCallback() {
        val offset = (width / displayScales)
        val diff = scrollX % (width / displayScales)
        val position = displayScales / 2 + scrollX / (width / displayScales)
        selectedPosition = if (diff > offset / 2) position + 1 else position
        if (lastSelectedPosition != selectedPosition) {
            onSelectCallback?.onSelect(selectedPosition)
            lastSelectedPosition = selectedPosition
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the view, so the polling runs on
     * that thread.
     */
    private val stateCheckHandler = Handler()
    private val stateCheckRunnable = object : Runnable {
        override fun run() {
            //实时调整子控件参数
            adjustChildViewParams()
            // Reposting before the checks keeps the loop ticking every 30 ms; onStop calls
            // removeCallbacks after this post, which ends the loop.
            stateCheckHandler.postDelayed(this, 30)
            //检查状态
            if (scrollX >= 0 && lastScrollX == scrollX) {
                // Scrolling has held still for one tick. If no snap is running, try to start one,
                // and stop if the view is already aligned; if a snap is running, advance it one
                // step and stop when it finishes.
                if (!autoScrolling) {
                    if (!handleAutoScroll()) {
                        onStop()
                    }
                } else {
                    if (scroller.computeScrollOffset()) {
                        scrollTo(scroller.currX, 0)
                        Log.e("scrollX", "scrollX: ${scroller.currX}")
                    } else {
                        onStop()
                    }
                }
            }
            // Recorded only during a gesture; after onStop the value stays 0 until the next one.
            if (!isIdle) lastScrollX = scrollX
        }
    }
}
