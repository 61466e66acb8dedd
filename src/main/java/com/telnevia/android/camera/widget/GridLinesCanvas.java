/*
 * Overlays a composition guide chosen by a stored integer setting. Each onDraw reads
 * mmkv_camera_grid_line_selected and has setSelectBitmap decode the matching drawable. Line-type
 * guides are passed through ImageUtilsKt.zoom with the view size kept by onSizeChanged, and the
 * shared matrix is set to centre the result before it is drawn. drawGridlines only asks for a
 * redraw, so a changed setting shows on the next pass.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telnevia.android.camera.R;
import com.telnevia.android.camera.utils.FileUtils;
import com.telnevia.basic.util.UtilsKt;
import com.snail.commons.utils.ImageUtilsKt;
import com.snail.commons.utils.Logger;

public class GridLinesCanvas extends View {
    /**
     * View size from onSizeChanged, 0 until the first layout; used for zooming and centring.
     */
    private int mWidth;
    private int mHeight;
    private RectF oval;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private Bitmap temp = null;


    public GridLinesCanvas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public GridLinesCanvas(Context context) {
        this(context, null);
    }

    public GridLinesCanvas(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.e("onSizeChanged","onSizeChanged");
        this.mWidth = w;
        this.mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int w = FileUtils.width;
        canvas.drawColor(Color.TRANSPARENT);
        int mmkv_camera_grid_line_selected = UtilsKt.getMMKV().decodeInt("mmkv_camera_grid_line_selected");
        // Negative values become 3, the centre-point guide; setSelectBitmap sends 0, and any value
        // other than 1, 2 or 3, to grid_lines.
        if(mmkv_camera_grid_line_selected<0){
            mmkv_camera_grid_line_selected=3;
        }
        setSelectBitmap(mmkv_camera_grid_line_selected);

        canvas.drawBitmap(bitmap, matrix, paint);

    }


    public void drawGridlines() {
        invalidate();
    }

    /**
     * Wipes the whole canvas with CLEAR, then leaves the paint in SRC mode, so later draws with
     * this paint replace pixels rather than blend with them.
     */
    private void clear(Paint paint, Canvas canvas) {
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);//空心
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        isClear = false;
    }


    /**
     * 缩放Bitmap。
     *
     * @param scale 缩放时的比例。
     */
    private Bitmap scaleBitmap(Bitmap src, float scale) {
        // Returns a scaled copy and recycles src, so callers must not touch src afterwards; null
        // gives null.
        if (src == null) {
            return null;
        }

        int srcHeight = src.getHeight();
        int srcWidth = src.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newbm = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
        if (!src.isRecycled()) {
            src.recycle();
            src = null;
        }
        return newbm;

    }

    boolean isClear = false;

    private Bitmap bitmap;

    /**
     * 2 selects the golden-ratio guide, and 1 or any unmatched value selects grid_lines; both are
     * passed to zoom with the view size, while 3 loads grid_center_point unscaled. If decoding
     * returns null or zoom throws, bitmap keeps the previous draw's image.
     */
    private void setSelectBitmap(int mmkv_camera_grid_line_selected) {

        if (mmkv_camera_grid_line_selected == 0x000000003) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_center_point);
        } else {
            if (mmkv_camera_grid_line_selected == 0x000000001) {
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.grid_lines);
            } else if (mmkv_camera_grid_line_selected == 0x000000002) {
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.grid_golden_ratio);
            } else {
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.grid_lines);
            }
            if (temp != null) {
                try {
                    bitmap = ImageUtilsKt.zoom(temp, mWidth, mHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 平移，将bitmap图片的中心移到画布的中心
        Point VC = new Point(mWidth / 2, mHeight / 2);
        Point BC = new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.reset();
        // 进行位移
        //使用默认scale缩放 rotate 旋转
        matrix.postScale(1, 1, VC.x, VC.y);
        matrix.postTranslate(VC.x - BC.x, VC.y - BC.y);

    }
}
