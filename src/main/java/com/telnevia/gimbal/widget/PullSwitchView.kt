/*
 * A two-child container that reveals its second child from above the top edge when pulled down,
 * and hides it again on an upward drag, fling or fold call. Drags move scrollY directly within the
 * range from minus the hidden child's height to 0. Flings and release snaps hand the motion to a
 * scroller, whose progress callback feeds doScroll. Each scroll change reports the revealed
 * fraction to onScrollListener. isUnfolded records the target state when a motion starts, not when
 * it ends. The children are bound in onFinishInflate, which must run before measuring or layout.
 */
package com.telnevia.gimbal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator

import com.snail.widget.ListenableScroller

class PullSwitchView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /**
     * Each progress report from the scroller moves the view to the scroller's current Y through
     * doScroll with no event.
     */
    private val scroller:ListenableScroller by lazy{
        ListenableScroller(context, AccelerateInterpolator()).apply {
            setScrollListener(object : ListenableScroller.OnScrollListener{
                override fun onScroll(scroller: ListenableScroller?) {
                    doScroll(null)
                }

                override fun onFlingFinish(scroller: ListenableScroller?) {

                }

                override fun onScrollFinish(scroller: ListenableScroller?) {

                }
            })
        }
    }

    private var gestureDetector: GestureDetector? = null
    var onScrollListener: OnScrollListener? = null
    private var hiddenView: View? = null
    private var defaultView: View? = null
    private var startScrollY = 0
    private var onFling = false
    private var startY = 0f
    private var isUnfolded = false
    private var isTouchFoldEnabled = false
    /**
     * Fraction of the view height that must be revealed at release for the snap to unfold; values
     * at or below 0 become 0.2 and values above 1 are clamped to 1.
     */
    var threshold: Float = 0.3f
    set(threshold) {
        field = if (threshold <= 0) {
            0.2f
        } else {
            if (threshold > 1) {
                1f
            } else {
                threshold
            }
        }
    }

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                //1. 抬手后滑动速度小于800不做处理
                //2. 在上滑速度大于800情况下，如果手指没有接触过可下滑区域不处理
                if (Math.abs(velocityY) < 800 || (velocityY < 0 && !isTouchFoldEnabled)) {
                    return false
                }
                // Slow flings are raised to a speed of 8000 in the same direction, so a downward
                // 1500 is sent as 8000.
                var newVelocityY = velocityY
                if (Math.abs(velocityY) < 8000) {
                    newVelocityY = if (velocityY <= 0) -8000f else 8000f
                }
                // Velocities are negated because scrolling moves content opposite to the finger; Y
                // stays between -height and 0.
                scroller.fling(scrollX, scrollY, (-velocityX).toInt(), (-newVelocityY).toInt(), 0, 0, -height, 0)
                onFling = true
                // A downward fling, meaning a positive velocity, marks the view unfolded; setting
                // onFling keeps the release snap in onTouchEvent from overriding this fling.
                isUnfolded = velocityY > 0
                return true
            }
        })
    }

    private fun handleScrollCallback() {
        // The height check avoids dividing by zero before layout; with height 1000 and scrollY
        // -300 the listener gets 0.3 and 300.
        if (scrollY <= 0 && height > 0) {
            val present: Float = -scrollY.toFloat() / height
            if (onScrollListener != null) {
                onScrollListener!!.onScroll(present, -scrollY)
            }
        }
    }

    fun isTouchFoldEnabled(): Boolean {
        return isTouchFoldEnabled
    }

    fun setTouchFoldEnabled(isTouchFoldEnabled: Boolean) {
        this.isTouchFoldEnabled = isTouchFoldEnabled
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // Re-applies the current state at the new height, so an unfolded view stays fully open
            // after a resize.
            if (isUnfolded) {
            scrollTo(0, -height)
        } else {
            scrollTo(0, 0)
        }
    }

    fun isUnfolded(): Boolean {
        return isUnfolded
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        handleScrollCallback()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A new touch cancels any running animation and anchors the drag at the current finger Y
        // and scroll offset.
        if (event.action == MotionEvent.ACTION_DOWN) {
            onFling = false
            if (!scroller.isFinished) {
                scroller.abortAnimation()
            }
            startY = event.y
            startScrollY = scrollY
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            //非可触区域不处理
            if (event.y > startY || isTouchFoldEnabled) {
                doScroll(event)
            }
        }
        // The detector sees every event, including DOWN, so it can recognise a fling on UP.
        gestureDetector!!.onTouchEvent(event)
        // Without a fling, release snaps: with height 1000 and threshold 0.3, scrollY -350 gives
        // 0.35 and animates to minus the hidden child's height, while -250 returns to 0.
        if (!onFling && event.action == MotionEvent.ACTION_UP) {
            val dstY = if (-scrollY.toFloat() / height >= threshold) -hiddenView!!.measuredHeight else 0
            scroller.startScroll(0, scrollY, 0, dstY - scrollY)
            isUnfolded = dstY != 0
        }
        return true
    }

    private fun doScroll(event: MotionEvent?) {
        var y: Int
        if (event != null) {
            // The offset follows the finger from the anchor: starting at scrollY 0, a finger 100
            // pixels below startY gives -100.
            y = (startScrollY - event.y + startY).toInt()
            // When the offset leaves the range from minus the hidden height to 0, it is clamped
            // and the anchor resets, so reversing direction moves the view at once instead of
            // first retracing the overshoot.
            if (y > 0) {
                y = 0
                startY = event.y
                startScrollY = scrollY
            } else if (y < -hiddenView!!.measuredHeight) {
                y = -hiddenView!!.measuredHeight
                startY = event.y
                startScrollY = scrollY
            }
        } else {
            y = scroller.currY
        }
        scrollTo(0, y)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val heightSize = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        var childWidthSpec = getMeasureSpec(widthMode, widthSize, hiddenView!!.layoutParams.width)
        var childHeightSpec = getMeasureSpec(heightMode, heightSize, hiddenView!!.layoutParams.height)
        hiddenView!!.measure(childWidthSpec, childHeightSpec)
        childWidthSpec = getMeasureSpec(widthMode, widthSize, defaultView!!.layoutParams.width)
        childHeightSpec = getMeasureSpec(heightMode, heightSize, defaultView!!.layoutParams.height)
        defaultView!!.measure(childWidthSpec, childHeightSpec)
    }

    /**
     * An explicit child size is exact, MATCH_PARENT takes the parent size and mode, and
     * WRAP_CONTENT turns an exact parent into an upper bound; any other value gives spec 0, which
     * is size 0 in UNSPECIFIED mode.
     */
    private fun getMeasureSpec(mode: Int, size: Int, cSize: Int): Int {
        return if (cSize >= 0) {
            MeasureSpec.makeMeasureSpec(cSize, MeasureSpec.EXACTLY)
        } else if (cSize == LayoutParams.MATCH_PARENT) {
            MeasureSpec.makeMeasureSpec(size, mode)
        } else if (cSize == LayoutParams.WRAP_CONTENT) {
            MeasureSpec.makeMeasureSpec(size, if (mode == MeasureSpec.EXACTLY) MeasureSpec.AT_MOST else mode)
        } else 0
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The first child fills the view; the second sits just above the top edge at its measured
        // height, so it shows only at negative scrollY.
        defaultView!!.layout(0, 0, r - l, b - t)
        hiddenView!!.layout(0, -hiddenView!!.measuredHeight, r - l, 0)
    }

    fun fold(smoothScroll: Boolean) {
        // A call in the current state does nothing; smooth folding animates to 0 over
        // DEFAULT_DURATION milliseconds.
        if (isUnfolded) {
            isUnfolded = false
            if (smoothScroll) {
                scroller.startScroll(0, scrollY, 0, 0 - scrollY, DEFAULT_DURATION)
            } else {
                scrollTo(0, 0)
            }
        }
    }

    fun unfold(smoothScroll: Boolean) {
        if (!isUnfolded) {
            isUnfolded = true
            if (smoothScroll) {
                // Unfolding targets minus the full view height, not the hidden child's height used
                // by the release snap.
                scroller.startScroll(0, scrollY, 0, -height - scrollY, DEFAULT_DURATION)
            } else {
                scrollTo(0, -height)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Index 0 becomes the default view and index 1 the hidden one; any further children are
        // never measured or laid out.
        if (childCount < 2) {
            throw IllegalStateException("布局至少有俩孩子")
        }
        defaultView = getChildAt(0)
        hiddenView = getChildAt(1)
    }

    interface OnScrollListener {
        fun onScroll(offsetPersent: Float, offsetDistance: Int)
    }

    companion object {
        private const val DEFAULT_DURATION = 300
    }
}
