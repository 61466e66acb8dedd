/*
 * Draws an on-screen joystick on a transparent SurfaceView and turns drags of its center button
 * into an angle and a distance for a listener. Once the surface exists, initJoysitck sizes and
 * caches the base and button bitmaps, computes the travel radius and only then starts listening to
 * touches. During a drag, onTouch clamps the finger offset to that radius, reDrawJoystickBtn draws
 * the directional background and the shifted button, and the listener receives degrees and
 * distance. Releasing the touch redraws the rest position through initDraw and reports the return
 * to center.
 */
package com.telnevia.gimbal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.telnevia.gimbal.R;

/**
 * Joysitck Surface View
 */
public class JoystickSurfaceView extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback {
    /**
     * Drag mode is entered only when a touch starts on the button; in NONE mode, move events are
     * ignored.
     */
    private static final int JOYSTICK_MODE_NONE = 0;
    private static final int JOYSTICK_MODE_DRAG = 1;
    /**
     * Single directions are bit values (top 1, right 2, bottom 4, left 8), and each diagonal is
     * the sum of its two neighbours, e.g. top-right 3 = 1 + 2 and bottom-left 12 = 4 + 8.
     */
    public static final int DIRECTION_TOP = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_TOP_RIGHT = 3;
    public static final int DIRECTION_BOTTOM = 4;
    public static final int DIRECTION_BOTTOM_RIGHT = 6;
    public static final int DIRECTION_TOP_LEFT = 9;
    public static final int DIRECTION_LEFT = 8;
    public static final int DIRECTION_BOTTOM_LEFT = 12;
    /**
     * Both rectangles are computed once from the first surface size and are the rest positions
     * every redraw starts from.
     */
    private Rect joystickBgRect;
    private Rect joystickBtnRect;
    private Bitmap joystickBgBitmap;
    private Bitmap joystickBtnBitmap;
    /**
     * Touch-down point; drag offsets are measured from here, not from the button's center, so the
     * button never jumps when the drag starts.
     */
    private PointF startPoint;
    private int mode;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Stays -1 until initJoysitck runs, which is also when the touch listener is attached, so no
     * drag can use the unset value.
     */
    private int radius = -1;
    private JoystickCallback mCallback;
    /**
     * Directional background images, each decoded and scaled on first use in reDrawJoystickBtn and
     * then reused for later moves.
     */
    private Bitmap joystickBgBitmapLeft;
    private Bitmap joystickBgBitmapTopLeft;
    private Bitmap joystickBgBitmapBottomLeft;
    private Bitmap joystickBgBitmapRight;
    private Bitmap joystickBgBitmapTopRight;
    private Bitmap joystickBgBitmapBottomRight;
    private Bitmap joystickBgBitmapTop;
    private Bitmap joystickBgBitmapBottom;


    public JoystickSurfaceView(Context context) {
        super(context);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Drawing the surface on top with a transparent pixel format lets the views beneath show
        // through wherever nothing is drawn.
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    public JoystickSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    public JoystickSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // initJoysitck must come first, because initDraw draws the bitmaps and rectangles that it
        // creates.
        initJoysitck();
        initDraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the rest state is redrawn; sizes and radius stay as they were computed when the
        // surface was first created.
        initDraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    public void setCallback(JoystickCallback callback) {
        this.mCallback = callback;
    }

    public JoystickCallback getCallback() {
        return this.mCallback;
    }

    public int getTotalRadius() {
        return radius;
    }

    /**
     * Every bitmap is created only while its field is still null, so a recreated surface reuses
     * the first sizes even if the canvas size differs.
     */
    private void initJoysitck() {
        Canvas canvas = mSurfaceHolder.lockCanvas();
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        if (joystickBgBitmap == null) {
            Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_null);
            // The base is a square with side equal to the canvas height, centered horizontally;
            // (canvasHeight - canvasHeight) / 2 is always 0, so its top edge is the canvas top.
            joystickBgRect = new Rect((canvasWidth - canvasHeight) / 2, (canvasHeight - canvasHeight) / 2
                    , (canvasWidth - canvasHeight) / 2 + canvasHeight, (canvasHeight - canvasHeight) / 2 + canvasHeight);
            joystickBgBitmap = Bitmap.createScaledBitmap(joystickRawBgBitmap, canvasHeight, canvasHeight, false);
            // createScaledBitmap can return the same bitmap when no scaling is needed, so the raw
            // image is recycled only if a new copy was made.
            if (joystickBgBitmap != joystickRawBgBitmap) {
                joystickRawBgBitmap.recycle();
            }
        }

        if (joystickBtnBitmap == null) {
            Bitmap joystickRawBtnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_slide);
            // The button's side is 38.75% of the canvas width, e.g. 155 px on a 400 px wide
            // canvas, centered in both directions.
            int joystickBtnWidth = (int) (canvasWidth * 0.3875);
            joystickBtnRect = new Rect((canvasWidth - joystickBtnWidth) / 2, (canvasHeight - joystickBtnWidth) / 2
                    , (canvasWidth - joystickBtnWidth) / 2 + joystickBtnWidth, (canvasHeight - joystickBtnWidth) / 2 + joystickBtnWidth);
            joystickBtnBitmap = Bitmap.createScaledBitmap(joystickRawBtnBitmap, joystickBtnWidth, joystickBtnWidth, false);
            if (joystickBtnBitmap != joystickRawBtnBitmap) {
                joystickRawBtnBitmap.recycle();
            }
        }
        mSurfaceHolder.unlockCanvasAndPost(canvas);
        // Travel radius is the horizontal gap between the base and button left edges minus 5% of
        // the base width, e.g. 400×400: base left 0, button left (400 - 155) / 2 = 122, radius 122
        // - 20 = 102.
        radius = Math.abs(joystickBgRect.left - joystickBtnRect.left) - (int) (joystickBgRect.width() * 0.05);
        // Touch handling starts only here, after both rectangles and the radius exist.
        setOnTouchListener(this);
    }

    private void initDraw() {
        Canvas canvas = mSurfaceHolder.lockCanvas();
        Paint p = new Paint();
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Clearing the whole canvas first removes the previous frame, since each locked canvas may
        // still hold old pixels.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (canvas != null) {
            canvas.drawPaint(p);
        }
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        p.setAntiAlias(true);
        if (canvas != null) {
            // Both images are drawn with their top-left corners at their rest rectangles, so the
            // button appears centered on the base.
            canvas.drawBitmap(joystickBgBitmap, joystickBgRect.left, joystickBgRect.top, mPaint);
            canvas.drawBitmap(joystickBtnBitmap, joystickBtnRect.left, joystickBtnRect.top, mPaint);
        }
        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Redraws one drag frame: clears the canvas, chooses the background for the current direction
     * and draws the button shifted by the clamped offset.
     */
    private void reDrawJoystickBtn(float dx, float dy) {
        Canvas canvas = mSurfaceHolder.lockCanvas();
        Paint p = new Paint();
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (canvas != null) {
            canvas.drawPaint(p);
        }
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        p.setAntiAlias(true);

        Bitmap joystickBgBitmap = null;
        // A half-width of 30 degrees gives each axis direction 60 degrees and each diagonal 30
        // degrees; e.g. an offset of (10, -10) gives 45 degrees, which is TOP_RIGHT.
        int direction = calcDirectionByDegrees(calcDegreeByDxDy(dx, dy), 30);
        switch (direction) {
            case DIRECTION_TOP:
                // Each directional image is scaled to the base rectangle so it lines up exactly
                // with the neutral base drawn by initDraw.
                if (joystickBgBitmapTop == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_top);
                    joystickBgBitmapTop = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapTop != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapTop;
                break;
            case DIRECTION_TOP_RIGHT:
                if (joystickBgBitmapTopRight == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_top_right);
                    joystickBgBitmapTopRight = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapTopRight != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapTopRight;
                break;
            case DIRECTION_RIGHT:
                if (joystickBgBitmapRight == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_right);
                    joystickBgBitmapRight = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapRight != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapRight;
                break;
            case DIRECTION_BOTTOM_RIGHT:
                if (joystickBgBitmapBottomRight == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_bottom_right);
                    joystickBgBitmapBottomRight = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapBottomRight != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapBottomRight;
                break;
            case DIRECTION_BOTTOM:
                if (joystickBgBitmapBottom == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_bottom);
                    joystickBgBitmapBottom = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapBottom != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapBottom;
                break;
            case DIRECTION_BOTTOM_LEFT:
                if (joystickBgBitmapBottomLeft == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_bottom_left);
                    joystickBgBitmapBottomLeft = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapBottomLeft != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapBottomLeft;
                break;
            case DIRECTION_LEFT:
                if (joystickBgBitmapLeft == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_left);
                    joystickBgBitmapLeft = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapLeft != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapLeft;
                break;
            case DIRECTION_TOP_LEFT:
                if (joystickBgBitmapTopLeft == null) {
                    Bitmap joystickRawBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joy_indicator_top_left);
                    joystickBgBitmapTopLeft = Bitmap.createScaledBitmap(joystickRawBgBitmap, joystickBgRect.width(), joystickBgRect.height(), false);
                    if (joystickBgBitmapTopLeft != joystickRawBgBitmap) {
                        joystickRawBgBitmap.recycle();
                    }
                }
                joystickBgBitmap = joystickBgBitmapTopLeft;
                break;
        }
        int bgLeft = joystickBgRect.left;
        int bgTop = joystickBgRect.top;
        if (canvas != null && joystickBgBitmap != null) {
            canvas.drawBitmap(joystickBgBitmap, bgLeft, bgTop, mPaint);
            // The offset is added to the button's rest corner; since it is already clamped, the
            // button stays within radius of its center.
            int left = (int) (joystickBtnRect.left + dx);
            int top = (int) (joystickBtnRect.top + dy);
            canvas.drawBitmap(joystickBtnBitmap, left, top, mPaint);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking out the pointer index lets multi-touch variants of the actions fall into the
        // same cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startPoint = new PointF(event.getX(), event.getY());
                // Only a touch starting inside the button rectangle begins a drag and tells the
                // listener that movement started.
                if (joystickBtnRect != null && joystickBtnRect.contains((int) startPoint.x, (int) startPoint.y)) {
                    mode = JOYSTICK_MODE_DRAG;
                    if (mCallback != null) {
                        mCallback.onJoystickStartMove();
                    }
                } else {
                    mode = JOYSTICK_MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both lift and cancel end the drag, redraw the rest position and report the
                // return to center, so the listener never sees a drag left open.
                mode = JOYSTICK_MODE_NONE;
                initDraw();
                if (mCallback != null) {
                    mCallback.onJoystickBackToCenter();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == JOYSTICK_MODE_DRAG) {
                    // Offsets grow right and down in screen coordinates; the angle is flipped
                    // later by calcDegreeByDxDy.
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                    // Beyond the radius the offset is scaled back onto the circle, so both the
                    // drawn button and the reported distance are capped at radius.
                    if (distance > radius) {
                        distance = radius;
                        double[] newDxDy = calcNewDxDy(dx, dy);
                        dx = (float) newDxDy[0];
                        dy = (float) newDxDy[1];
                    }
                    reDrawJoystickBtn(dx, dy);
                    int degrees = calcDegreeByDxDy(dx, dy);
                    if (mCallback != null) {
                        // Degrees run 0 to 359 counter-clockwise from the right, and distance is
                        // cut down to an int in pixels from 0 to radius.
                        mCallback.onJoystickDirectionChange(degrees, (int) distance);
                    }
                }
                break;
        }

        // Returning true claims every event of the gesture, which the view needs to keep receiving
        // move and up events.
        return true;
    }

    /**
     * 保持方向不变，把偏移量限制在半径上
     */
    private double[] calcNewDxDy(float dx, float dy) {
        // Keeps the angle and replaces the length with radius, e.g. radius 100 and offset (300,
        // 400) give atan2 ≈ 53.13° and a new offset of (60, 80).
        double radian = Math.atan2(dy, dx);
        double newDx = radius * Math.cos(radian);
        double newDy = radius * Math.sin(radian);
        return new double[]{newDx, newDy};
    }

    /**
     * E.g. dx 10, dy -10 (up and right) gives atan2(10, 10) = 45°, plus 360 is 405, cut to an int
     * and taken mod 360 gives 45; straight down (0, 10) gives -90 + 360 = 270.
     */
    public static int calcDegreeByDxDy(float dx, float dy) {
        // 屏幕 y 轴向下，取 -dy 得到 0~359 的角度
        return ((int) (Math.toDegrees(Math.atan2(-dy, dx)) + 360)) % 360;
    }

    /**
     * With sym 30, the bands are 0–30 right, 31–60 top-right, 61–120 top, 121–150 top-left,
     * 151–210 left, 211–240 bottom-left, 241–300 bottom, 301–330 bottom-right and 331–360 right
     * again.
     */
    public static int calcDirectionByDegrees(int degrees, int sym) {
        if (degrees <= sym) {
            return JoystickSurfaceView.DIRECTION_RIGHT;
        } else if (degrees <= 90 - sym) {
            return JoystickSurfaceView.DIRECTION_TOP_RIGHT;
        } else if (degrees <= 90 + sym) {
            return JoystickSurfaceView.DIRECTION_TOP;
        } else if (degrees <= 180 - sym) {
            return JoystickSurfaceView.DIRECTION_TOP_LEFT;
        } else if (degrees <= 180 + sym) {
            return JoystickSurfaceView.DIRECTION_LEFT;
        } else if (degrees <= 270 - sym) {
            return JoystickSurfaceView.DIRECTION_BOTTOM_LEFT;
        } else if (degrees <= 270 + sym) {
            return JoystickSurfaceView.DIRECTION_BOTTOM;
        } else if (degrees <= 360 - sym) {
            return JoystickSurfaceView.DIRECTION_BOTTOM_RIGHT;
        } else if (degrees <= 360) {
            return JoystickSurfaceView.DIRECTION_RIGHT;
        }
        // Reached only for degrees above 360, and 0 is not a direction constant; values from
        // calcDegreeByDxDy never exceed 359.
        return 0;
    }

    /**
     * During one drag, calls arrive in a fixed order: onJoystickStartMove on touch-down, then
     * onJoystickDirectionChange for each move, then onJoystickBackToCenter on release or cancel.
     */
    public interface JoystickCallback {

        void onJoystickStartMove();

        void onJoystickDirectionChange(int degrees, int distance);

        void onJoystickBackToCenter();
    }
}
