/*
 * Builds a panorama preview strip from successive camera frames and draws it in a view rotated 90
 * degrees. Each frame given to setBitmapResource is compressed by FileUtils.comp1. StitchBitmap
 * then either copies the first frame whole or appends a slice from a later frame to the right of
 * the previous strip kept in temp. The new strip becomes bitmapToCanvas, which onDraw paints with
 * a guide line and an arrow drawable at the strip's right end. clear resets the state so the next
 * frame starts a new strip.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telnevia.android.camera.R;
import com.telnevia.android.camera.utils.FileUtils;
import com.snail.commons.utils.Logger;

public class PanoPreview extends View implements PanoPreviewListener {

    private Context context;
    private int width;
    private int height;
    private Bitmap temp;
    private Bitmap bitmapToCanvas;
    private Canvas canvas;
    private boolean isFirstBitmap = true;
    private int panoSum = 20;
    private Paint mPaint;
    private Drawable rowDrawable;

    public PanoPreview(Context context) {
        this(context, null);
        // The field is assigned only after the chained constructors return, and only on this path;
        // the other constructors leave context null.
        this.context = context;
    }

    public PanoPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        setBackgroundColor(Color.parseColor("#00666666"));
        rowDrawable = getResources().getDrawable(R.drawable.rownew);
        setRotation(90);
    }
    /**
     * Width in pixels of each slice appended after the first frame; it is set when the first frame
     * is stitched.
     */
    int img_w;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The backing bitmap is rebuilt only when the measured size changes and it does not hold
        // the stitched strip, and the old one is recycled first.
        if (bitmapToCanvas == null || (bitmapToCanvas != temp && (width != bitmapToCanvas.getWidth() || height != bitmapToCanvas.getHeight()))) {
            if (bitmapToCanvas != null && !bitmapToCanvas.isRecycled()) {
                bitmapToCanvas.recycle();
            }
            bitmapToCanvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == bitmapToCanvas) {
            return;
        }
        int w = Math.abs(width - FileUtils.width);
        int h = Math.abs(height - FileUtils.height);
        canvas.drawLine(0, FileUtils.height / 2, width, FileUtils.height / 2, mPaint);
        Logger.e("dd11", "debug--height: " + height + ", width: " + width);
        // The bitmap's top edge is offset by the view's size difference plus the gap to
        // FileUtils.width. For example, height 1000, width 600 and FileUtils.width 500 give w =
        // 100 and a top of 200 + 100 = 300.
        canvas.drawBitmap(bitmapToCanvas, 0, (height - width) / 2 + w, mPaint);
        if (null != temp) {
            // The arrow is 80 pixels wide and sits just past the strip's right edge, centred on
            // the guide line. Before any frame arrives it starts at the left edge and is 50 pixels
            // tall instead of 30.
            rowDrawable.setBounds(temp.getWidth(), FileUtils.height / 2 - 15, temp.getWidth() + 80, FileUtils.height / 2 + 15);
        } else {
            rowDrawable.setBounds(0, FileUtils.height / 2 - 25, 80, FileUtils.height / 2 + 25);
        }
        rowDrawable.draw(canvas);
    }

    public void setPanoSum(int panoSum) {
        this.panoSum = panoSum;
    }
    public int getPanoSum(){
        return this.panoSum;
    }

    private Bitmap StitchBitmap(Bitmap bitmap) {
        Bitmap newbitmap = null;
        int dddd = bitmap.getWidth();
        if (isFirstBitmap) {//第一次为空，需要先创建一个画布
            newbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newbitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            isFirstBitmap = false;

            // Spreads the view width left over after the first frame across panoSum slices. For
            // example, a view 1080 wide, a 280-wide frame and panoSum 20 give (1080 - 280) / 20 =
            // 40 per slice, with integer division truncating any remainder.
            img_w = (getWidth() - bitmap.getWidth()) / panoSum;
        } else {//第二次之后就不是,为temp+
            // Relies on temp having been set by the first call, so the strip grows by img_w on
            // each later frame.
            newbitmap = Bitmap.createBitmap(temp.getWidth() + img_w, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newbitmap);
            //从rect1到rect2
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            Rect rect1 = new Rect(0, 0, temp.getWidth(), temp.getHeight());
            Rect rect2 = new Rect(0, 0, temp.getWidth(), temp.getHeight());
            canvas.drawBitmap(temp, rect1, rect2, null);
            // The slice source starts at frameWidth * (panoSum + 1 - panoSum / 4) / panoSum. With
            // panoSum 20 that is 280 * 16 / 20 = 224, so columns 224 to 264 are copied.
            rect1 = new Rect(bitmap.getWidth() * (panoSum + 1 - panoSum / 4) / panoSum, 0, bitmap.getWidth() * (panoSum + 1 - panoSum / 4) / panoSum + img_w, bitmap.getHeight());
            rect2 = new Rect(temp.getWidth(), 0, temp.getWidth() + img_w, bitmap.getHeight());
            canvas.drawBitmap(bitmap, rect1, rect2, null);
        }
        temp = newbitmap;
        Logger.e("StitchBitmap", "panoSum = " + panoSum);
        return newbitmap;
    }

    @Override
    public boolean setBitmapResource(Bitmap bitmapNew) {
        // If comp1 yields null, nothing is stitched and the result depends only on the strip
        // already held.
        Bitmap bitmap = FileUtils.comp1(bitmapNew);
        if (bitmap != null) {
            //边拍边拼
            bitmapToCanvas = StitchBitmap(bitmap);
        }
        if (temp == null) {
            return false;
        }
        /*********判断拍摄完成条件*******/
        Logger.e("setBitmapResource", "temp.getWidth() + 100 = " + (temp.getWidth() + 100));
        Logger.e("setBitmapResource", "width - 20 = " + (width - 20));
        // Completion is reported once the strip plus a 100-pixel margin reaches the view width
        // minus 20.
        if (temp.getWidth() + 100 >= width - 20) {
            if (bitmapToCanvas != null) {
                // postInvalidate queues the redraw on the UI thread, so this method may run off
                // that thread.
                postInvalidate();
            }
            // For example, with width 1080 the strip must reach 960: a 280-wide first frame plus
            // 17 slices of 40.
            return true;
        }
        if (bitmapToCanvas != null) {
            postInvalidate();
        }
        return false;
    }

    private void clearBit() {
        if (bitmapToCanvas != null && temp != null) {
            // A 1-pixel-wide empty bitmap keeps onDraw drawing instead of returning early, while
            // dropping the old strip's image.
            bitmapToCanvas = Bitmap.createBitmap(1, temp.getHeight(), Bitmap.Config.ARGB_8888);
        }
        temp = null;
        // Resetting this flag makes the next frame start a fresh strip and recompute img_w.
        isFirstBitmap = true;
        postInvalidate();
    }

    @Override
    public void clear() {
        clearBit();
    }
}
