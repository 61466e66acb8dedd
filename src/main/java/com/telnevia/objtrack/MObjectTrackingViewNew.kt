/*
 * Draws a stroked rectangle over the camera preview, letting the user drag out a target box and
 * then following tracker updates to that box. Touch events move status from drawing to tracking,
 * and the status setter recolors the paint. In tracking status each onDraw queues the current box
 * for getRect, and refreshTrackerRect or drawObject replace the box from outside and request a
 * redraw. In warning status onDraw counts redraws and, past a limit, asks the CameraFragment
 * callback to close the object overlay.
 */
package com.telnevia.objtrack

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.telnevia.android.camera.CameraFragment
import com.telnevia.android.camera.widget.FaceObjectCavas
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils
import java.util.ArrayDeque
import kotlin.jvm.JvmOverloads

/**
 * A touch down must find an OverlayListener already set, or it throws NullPointerException.
 */
class MObjectTrackingViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val TAG = javaClass.simpleName
    private var camera_mode: Int = 0

    private var canDraw = true

    private var isTouch = true

    //拦截点击事件 默认不拦截
    private var isIntercept = false

    fun setFaceObjectCall(callback: CameraFragment) {
        this.callback = callback
    }

    var callback: CameraFragment? = null
    private var viewW = 0
    private var viewH = 0
    /**
     * Corners of the box that onDraw strokes, all -1 when cleared.
     */
    private var x1 = 0
    private var y1 = 0
    private var x2 = 0
    private var y2 = 0
    /**
     * Anchor and current point of a drag, or the corners last passed to refreshTrackerRect.
     */
    private var startX = 0
    private var startY = 0
    private var endX = 0
    private var endY = 0
    private var isNeedSave = false
    /**
     * Setting the same value does nothing. TRACKING is accepted only when coming from WARNING or
     * DRAWING, so a change to TRACKING from NORMAL or ERROR is ignored.
     */
    var status = STATUS_NORMAL
        set(value) {
            if (field == value) {
                return
            }
            if (value != STATUS_TRACKING) {
                //do nothing
            } else if (field != STATUS_WARNING && field != STATUS_DRAWING) {
                return
            }
            Logger.d(TAG, "on status changed $value")
            // WARNING and ERROR share yellow, and NORMAL and TRACKING share blue.
            changeDrawColor(
                when (value) {
                    STATUS_NORMAL -> COLOR_NORMAL
                    STATUS_TRACKING -> COLOR_NORMAL
                    STATUS_DRAWING -> COLOR_DRAWING
                    STATUS_WARNING -> COLOR_WARNING
                    STATUS_ERROR -> COLOR_ERROR
                    else -> COLOR_NORMAL
                }
            )
            field = value
        }

    /**
     * Time of the last finished drag, used to ignore touches for 1500 ms afterwards.
     */
    private var lastTime: Long = 0

    /**
     * Smallest side a finished drag may keep, 40 dp in pixels, set in init.
     */
    private var rectDefaultWidth = 0

    private var rectMinWidth = 0
    private var listener: OverlayListener? = null


    // 跟踪状态下绘制的目标框，由 getRect() 取出
    private val mQueue = ArrayDeque<Rect>()
    /**
     * Returns null outside TRACKING. Otherwise it takes the oldest box queued by onDraw, or null
     * if none. The lock on mQueue keeps this consistent with onDraw's adds.
     */
    fun getRect(): Rect? {
        if (status != STATUS_TRACKING) {
            return null
        }
        synchronized(mQueue) { return if (mQueue.size > 0) mQueue.poll().also { mQueue.size } else null }
    }

    fun setOverlayListener(listener: OverlayListener) {
        this.listener = listener
    }

    var count = 0


    /**
     * 刷新跟踪目标的位置
     * @param x1 左上角横坐标
     * @param y1 左上角纵坐标
     * @param x2 右下角横坐标
     * @param y2 右下角纵坐标
     */
    fun refreshTrackerRect(x1: Int, y1: Int, x2: Int, y2: Int) {
        if (camera_mode == 3) {
            this.isTouch = true
        }
        this.startX = x1
        this.startY = y1
        this.endX = x2
        this.endY = y2
        this.x1 = x1
        this.y1 = y1
        this.x2 = x2
        this.y2 = y2
        isNeedSave = true
        // postInvalidate lets this be called off the UI thread. The status is left unchanged.
        postInvalidate()
    }

    /**
     * Drops queued boxes so getRect cannot return a box from before the clear.
     */
    fun cleanTrackerRect() {
        startX = DEFAULT_RECT_POINT
        x1 = startX
        startY = DEFAULT_RECT_POINT
        y1 = startY
        endX = DEFAULT_RECT_POINT
        x2 = endX
        endY = DEFAULT_RECT_POINT
        y2 = endY
        isNeedSave = false
        status = STATUS_NORMAL
        postInvalidate()
        synchronized(mQueue) { mQueue.clear() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches within 1500 ms of the last finished drag are rejected by returning false.
        if (System.currentTimeMillis() - lastTime < 1500) {
            return false
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            status = STATUS_DRAWING
            // Any box queued from the previous tracking is discarded as a new drag starts.
            synchronized(mQueue) { mQueue.clear() }
            if (listener == null) {
               throw  NullPointerException()
            }
            listener!!.onTouchActionDown()
            endX = event.x.toInt()
            startX = endX
            endY = event.y.toInt()
            startY = endY

            // Hides the old box until the finger moves.
            resetObjectRect()

            this.invalidate()
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            status = STATUS_DRAWING
            endX = event.x.toInt()
            endY = event.y.toInt()

            // Min and max keep the box ordered whichever way the finger drags.
            x1 = Math.min(startX, endX)
            x2 = Math.max(startX, endX)
            y1 = Math.min(startY, endY)
            y2 = Math.max(startY, endY)

            this.invalidate()
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            endX = event.x.toInt()
            endY = event.y.toInt()
            x1 = Math.min(startX, endX)
            x2 = Math.max(startX, endX)
            y1 = Math.min(startY, endY)
            y2 = Math.max(startY, endY)
            var w = x2 - x1
            var h = y2 - y1

            // A side shorter than rectDefaultWidth is widened about its center. With a default of
            // 100 px, a drag from x 200 to 230 gives center 215, so x1 is 165 and x2 is 265.
            if (w < rectDefaultWidth) {
                val centerX = (x1 + x2) shr 1
                x1 = centerX - (rectDefaultWidth shr 1)
                x2 = centerX + (rectDefaultWidth shr 1)
                Logger.e("MObjectTrackingViewNew ","x1= $x1 , x2 = $x2")
                w = x2 - x1
            }
            if (h < rectDefaultWidth) {
                val centerY = (y1 + y2) shr 1
                y1 = centerY - (rectDefaultWidth shr 1)
                y2 = centerY + (rectDefaultWidth shr 1)
                Logger.e("MObjectTrackingViewNew ","y1= $y1 , y2 = $y2")
                h = y2 - y1
            }

            // The box is shifted back inside the view without resizing. For example, x1 = -20 with
            // w = 100 becomes x1 = 0 and x2 = 100.
            if (x1 < 0) {
                x1 = 0
                x2 = x1 + w
            }
            if (x2 > width) {
                x2 = width
                x1 = x2 - w
            }
            if (y1 < 0) {
                y1 = 0
                y2 = y1 + h
            }
            if (y2 > height) {
                y2 = height
                y1 = y2 - h
            }
            // This is allowed because status is DRAWING from the down and move steps.
            status = STATUS_TRACKING
            invalidate()
            // The listener gets the final left, top, width and height after resizing and clamping.
            listener?.onTouchActionUp(x1, y1, w, h)
            lastTime = System.currentTimeMillis()

        }

        return true
    }


    override fun onDraw(canvas: Canvas) {
        Logger.e("MTrackeView" , " onDraw  x1 = "+x1+" , y1  = "+y1 +" , x2 = "+x2+" , y2 = "+y2 + "  ,--- status = "+status)
        // The box is stroked in every status, and a cleared box at -1 draws nothing visible.
        canvas.drawRect(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), paint)
        if (status == STATUS_TRACKING) {
            tempRect.left = x1
            tempRect.right = x2
            tempRect.top = y1
            tempRect.bottom = y2
            // Every frame drawn while tracking enqueues the same tempRect, refilled with the
            // current corners.
            synchronized(mQueue) { mQueue.add(tempRect) }
        }

        // Each redraw in WARNING increments count. Once it exceeds 100, every further redraw asks
        // the callback to close the object overlay.
        if (status == STATUS_WARNING) {
            if (count > 100) {
                if (callback != null) {
                    callback!!.close(FaceObjectCavas.TYPE_OBJECT)
                }
            }
            count++
        }

    }


    /**
     * 其中(x1, y1)和(x2, y2)分别表示目标的左上角和右下角
     */

    fun drawObject(x1: Int, y1: Int, x2: Int, y2: Int) {
        // Tracker updates are ignored in NORMAL and DRAWING, so they cannot overwrite a box the
        // user is still dragging.
        if (status == STATUS_TRACKING || status == STATUS_WARNING || status == STATUS_ERROR) {
                this.x1 = x1
                this.y1 = y1
                this.x2 = x2
                this.y2 = y2
            postInvalidate()
        }

        Logger.e("MTrackeView" , " x1 = "+x1+" , y1  = "+y1 +" , x2 = "+x2+" , y2 = "+y2)

    }


    /**
     * Collapses the box to the point (-1, -1) without touching status or the drag anchor.
     */
    private fun resetObjectRect() {
        x1 = DEFAULT_RECT_POINT
        x2 = x1
        y1 = DEFAULT_RECT_POINT
        y2 = y1
    }

    fun clear() {
        resetObjectRect()
        invalidate()
    }

    fun updateDraw() {
        this.invalidate()
    }

    fun isIntercepTouch(mIsIntercept: Boolean) {
        this.isIntercept = mIsIntercept
    }


    private val tempRect = Rect()

    /**
     * Gets touch-down and touch-up events from onTouchEvent. Its onDraw member is not called here.
     */
    interface OverlayListener {
        fun onDraw(canvas: Canvas, rect: Rect, lost: Boolean)
        fun onTouchActionDown()
        fun onTouchActionUp(x: Int, y: Int, w: Int, h: Int)
    }

    private val paint = Paint()


    /**
     * The paint is only reassigned when the color differs from curDrawColor.
     */
    private fun changeDrawColor(color: Int) {
        if (curDrawColor != color) {
            Logger.d(TAG, "changeDrawColor $color")
            paint.color = color
            curDrawColor = color
        }
    }

    private var curDrawColor = COLOR_NORMAL

    companion object {
        const val STATUS_NORMAL = 0
        const val STATUS_TRACKING = 1
        const val STATUS_DRAWING = 2
        const val STATUS_WARNING = 3
        const val STATUS_ERROR = 4
        /**
         * Sentinel for every corner when no box is shown.
         */
        private const val DEFAULT_RECT_POINT = -1
        private const val COLOR_NORMAL = Color.BLUE
        private const val COLOR_DRAWING = Color.RED
        private const val COLOR_WARNING = Color.YELLOW
        private const val COLOR_ERROR = Color.YELLOW
        var enableCustomOverlay = false

    }

    private var objectTrackViewCallback: ObjectTrackViewCallback? = null

    fun setObjectTrackViewCallback(objectTrackViewCallback: ObjectTrackViewCallback) {
        this.objectTrackViewCallback = objectTrackViewCallback
    }

    init {
        // Stroke width is 2 dp. The paint starts red and is recolored only through status changes.
        paint.strokeWidth = UiUtils.dp2px(2f).toFloat()
        paint.color = Color.RED
        paint.style = Paint.Style.STROKE
        rectDefaultWidth = UiUtils.dp2px(40f)
        rectMinWidth = UiUtils.dp2px(40f)
    }
}
