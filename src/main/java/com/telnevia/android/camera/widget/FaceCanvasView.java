/*
 * Converts camera2 face detections into view-pixel boxes and draws them as outlines: green for
 * each box, and blue for the first one while tracking is on. drawFace maps each Face through
 * prepareMatrixFromCamera2, rebuilds facesCamera1Temp and invalidates. onDraw paints that list
 * only while mStatus is DRAW_FACE, and clearCanvas stops the painting. With tracking on, each
 * rebuild moves the box most like the previous first box (scored by confidenceOfFaces) to index 0,
 * so one face stays selected from frame to frame. The touch methods move a hit box to index 0 and
 * report tracking through objectTrackViewCallback, which only the (Context,
 * ObjectTrackViewCallback) constructor sets.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.telnevia.android.camera.camera.CameraController;
import com.telnevia.android.camera.entity.FaceData;
import com.telnevia.android.camera.utils.FileUtils;
import com.telnevia.basic.util.UtilsKt;
import com.telnevia.objtrack.ObjectTrackViewCallback;
import com.snail.commons.utils.Logger;

import java.util.ArrayList;

/**
 * 绘制人脸框以及点击人脸框，实现人脸跟踪
 */
public class FaceCanvasView extends View {
    /**
     * Boxes for the latest frame in view pixels. Index 0 is the followed face while isTrack is on,
     * and FaceObjectCavas hit-tests this list directly.
     */
    public ArrayList<RectF> facesCamera1Temp = new ArrayList<RectF>();
    /**
     * Only DRAW_FACE paints, so the initial -2 and CLEAR both leave the view empty.
     */
    public int mStatus = -2;
    int round = 200;
    float touchFaceX = 0;
    float touchFaceY = 0;
    public boolean isTrack = false;
    /**
     * 是否被点击
     */
    private RectF clickedFaceRegion = new RectF();
    private Matrix mMatrix = new Matrix();
    private RectF mRect = new RectF();
    /**
     * Weights for confidenceOfFaces: each pixel of centre distance adds 100, and each square pixel
     * of area difference adds 10.
     */
    private float factorCenterD = 100;//中心点距离差的加权系数
    private float factorAreaD = 10;//面积大小差的加权系数

    boolean isClear = true;
    Context context;
    ObjectTrackViewCallback objectTrackViewCallback;


    public static int CLEAR = -1;
    public static int DRAW_FACE = 99;
    int view_w;

    public FaceCanvasView(Context context, ObjectTrackViewCallback objectTrackViewCallback) {
        super(context);
        this.context = context;
        this.objectTrackViewCallback = objectTrackViewCallback;
    }

    public FaceCanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceCanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The post* calls apply in order: an optional horizontal mirror, a rotation by
     * displayOrientation degrees, a scale by view size over 2000, then a shift by half the view.
     * For example, with no mirror or rotation in a 1000×2000 view, (-1000, -1000) maps to (0, 0)
     * and (0, 0) maps to (500, 1000).
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        // Need mirror for front camera.
        matrix.setScale(mirror ? -1 : 1, 1);//翻转
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        //图像的旋转角度，单位为度，这里做了禁止系统自己做了调整，要在这里手动设置
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, 1000), which means from [left,top](-1000,-1000) to [right,bottom](1000,1000). The width and height in android view coordinates range from (0, viewWidth) and (0, viewHeight). So the following method is to rescale from camera driver coordinates to view coordinates.
        // Scale给定的矩阵（sx和sy，相对于原点(px,py))
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    FaceData faceData;
    int view_h;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);//空心
        canvas.drawColor(Color.TRANSPARENT);
        UtilsKt.getMMKV().decodeBool("mmkv_camera_bluetooth_connected", false);
        if (mStatus == DRAW_FACE) {
            drawFaceList(paint, canvas);

        }
    }

    private void drawFaceList(Paint paint, Canvas canvas) {
        for (int i = 0; i < facesCamera1Temp.size(); i++) {
            RectF rect = facesCamera1Temp.get(i);
            // Reset for each box, so blue marks index 0 only, and only while tracking.
            paint.setColor(Color.GREEN);//重置
            if (isTrack && i == 0) {
                paint.setColor(Color.BLUE);
            }
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Reorders by similarity only when tracking is on, the frame has faces and the list already
     * holds a previous first box; every other path rebuilds the list in camera order.
     */
    public void drawFace(FaceData faceData) {
        this.faceData = faceData;
        mStatus = DRAW_FACE;
        if (isTrack) {
            if (faceData.bounds.size() > 0) {
                //先按原先的排序 拿到第一张脸
                ArrayList<RectF> bounds = new ArrayList<>();
                // If tracking is on but the list is empty, it is rebuilt in camera order.
                if (facesCamera1Temp.size() > 0) {
                    // Read out before the list is cleared, so the old target survives as the
                    // matching reference.
                    RectF old = facesCamera1Temp.get(0);
                    RectF truckRect = old;
                    if (!clickedFaceRegion.isEmpty()) {
                        //clickedFaceRegion只有触摸后才非空
                        truckRect = clickedFaceRegion;

                    }
                    //剩下的计算下
                    facesCamera1Temp.clear();
                    // Running minimum: a box goes to the front only when it scores below every
                    // earlier box. Index 0 therefore ends with the lowest score (the earliest one
                    // on ties), while the rest are not sorted; for example, scores 3, 5, 1, 4
                    // leave the order 1, 3, 5, 4.
                    float minConfidence = Float.MAX_VALUE;
                    for (int i = 0; i < faceData.bounds.size(); i++) {
                        Face face = faceData.bounds.get(i);//面部分在每一个返回帧中发现的信息。
                        RectF rectF = prepareMatrixFromCamera2(face, faceData.isFront, faceData.largest);//人脸框
                        float confidence = confidenceOfFaces(truckRect, rectF);
                        if (confidence < minConfidence) {
                            //比旧的脸还近
                            facesCamera1Temp.add(0, rectF);
                            minConfidence = confidence;
                        } else {
                            facesCamera1Temp.add(rectF);
                        }
                    }
                } else {
                    for (int i = 0; i < faceData.bounds.size(); i++) {
                        Face face = faceData.bounds.get(i);
                        RectF rectF = prepareMatrixFromCamera2(face, faceData.isFront, faceData.largest);
                        facesCamera1Temp.add(rectF);
                    }
                }
            } else {
                // A frame without faces while tracking empties the list. The next frame with faces
                // then takes the camera-order branch, and index 0 is no longer matched to the old
                // target.
                facesCamera1Temp.clear();
                for (int i = 0; i < faceData.bounds.size(); i++) {
                    Face face = faceData.bounds.get(i);
                    RectF rectF = prepareMatrixFromCamera2(face, faceData.isFront, faceData.largest);
                    facesCamera1Temp.add(rectF);
                }
            }
        } else {
            facesCamera1Temp.clear();
            for (int i = 0; i < faceData.bounds.size(); i++) {
                Face face = faceData.bounds.get(i);
                RectF rectF = prepareMatrixFromCamera2(face, faceData.isFront, faceData.largest);
                facesCamera1Temp.add(rectF);
            }
        }
        invalidate();
    }

    /**
     * Maps one face's bounds from the sensor image of size largest into this view, treating the
     * image width as running along the view height (scale = view height / cam_w). The centre's
     * offset from the image centre and the box size are divided by the CameraController face
     * scales and multiplied by scale. Image x and y are then swapped into view y and x, with
     * diff_dist shifting the x span. Before layout the view is 0×0, and every box gets zero size.
     */
    public RectF prepareMatrixFromCamera2(Face camera1Face, boolean isFrontCamera, Size largest) {
        //scale1：face的宽度占屏幕的宽度。即越接近1，脸越大。
        //scale2：face的长度占屏幕的高度。即越接近1，脸越大。
        int offset = 1;
        float scale1 = CameraController.Companion.getFace_scale();
        float scale2 = CameraController.Companion.getFace_scale2();
        Rect bounds = camera1Face.getBounds();
        int FID = camera1Face.getId();
        Logger.e("FaceDetect", "bounds.left == " + bounds.left);
        Logger.e("FaceDetect", "bounds.top == " + bounds.top);
        Logger.e("FaceDetect", "bounds.right == " + bounds.right);
        Logger.e("FaceDetect", "bounds.bottom == " + bounds.bottom);
        Logger.e("FaceDetect", "scale1 == " + scale1);
        Logger.e("FaceDetect", "scale2 == " + scale2);
        Logger.e("FaceDetect", "FID == " + FID);

        int prew = this.getWidth();
        int preh = this.getHeight();
        Logger.e("FaceDetect", "FileUtils.width == " + FileUtils.width);
        Logger.e("FaceDetect", "FileUtils.height == " + FileUtils.height);
        Logger.e("FaceDetect", "prew == " + prew);
        Logger.e("FaceDetect", "preh == " + preh);
        Logger.e("FaceDetect", "largest.getWidth() == " + largest.getWidth());
        Logger.e("FaceDetect", "largest.getHeight() == " + largest.getHeight());
        Logger.e("FaceDetect", "getWidth() == " + this.getWidth());
        Logger.e("FaceDetect", "getHeight() == " + this.getHeight());

        int cam_w = largest.getWidth();
        int cam_h = largest.getHeight();
        // Image height that would match the view's aspect with cam_w along the view height; for
        // example, cam_w 2000 in a 750×1000 view gives 1500.
        int actual_cam_h = (int) (cam_w * prew * 1.0f / preh);
        float scale = preh * 1.0f / cam_w;
        Logger.e("FaceDetect", "cam_w == " + cam_w);
        Logger.e("FaceDetect", "cam_h == " + actual_cam_h);
        Logger.e("FaceDetect", "scale == " + scale);

        int boxWidth = bounds.right - bounds.left;
        int boxHeight = bounds.bottom - bounds.top;
        int cx = bounds.left + boxWidth / 2;
        int cy = bounds.top + boxHeight / 2;
        // Pushes the centre away from the image centre by 1/scale1 (1/scale2 for y); for example,
        // with scale1 at 0.5, a centre 100 px right of the middle moves to 200 px.
        cx = cam_w / 2 + (int) ((cx - cam_w / 2) / scale1);
        cy = cam_h / 2 + (int) ((cy - cam_h / 2) / scale2);
        //左上对齐
        int temp_w = (int) (boxWidth / scale1);
        int temp_h = (int) (boxHeight / scale2);
        Logger.e("FaceDetect", "temp.w == " + temp_w);
        Logger.e("FaceDetect", "temp.h == " + temp_h);
        // Worked case with both face scales at 1, largest 2000×1500 and a 750×1000 view: bounds
        // (900, 650, 1100, 850) give l 450, t 325, r 550 and b 425.
        int l = (int) ((cx - temp_w / 2) * scale);
        int t = (int) ((cy - temp_h / 2) * scale);
        int r = (int) ((cx + temp_w / 2) * scale);
        int b = (int) ((cy + temp_h / 2) * scale);
        Logger.e("FaceDetect", "temp.left == " + l);
        Logger.e("FaceDetect", "temp.top == " + t);
        Logger.e("FaceDetect", "temp.right == " + r);
        Logger.e("FaceDetect", "temp.bottom == " + b);
        Logger.e("FaceDetect", "l == " + l);
        Logger.e("FaceDetect", "t == " + t);
        Logger.e("FaceDetect", "r == " + r);
        Logger.e("FaceDetect", "b == " + b);
        // Half the gap between the real and the aspect-matched image height, in view pixels; it
        // shifts boxes sideways and is 0 in the worked case.
        int diff_dist = (int) ((cam_h - actual_cam_h) * scale / 2);
        Logger.e("FaceDetect", "diff_dist == " + diff_dist);
        int l2 = b - t;
        RectF trueRect;
        // Image y becomes view x and image x becomes view y, both mirrored against the view size;
        // the worked case gives (325, 450, 425, 550).
        if (isFrontCamera) {
            trueRect = new RectF(prew - b + diff_dist, preh - r, prew - t + diff_dist, preh - l);
            Logger.e("FaceDetect_Front", "left == " + trueRect.left);
            Logger.e("FaceDetect_Front", "top == " + trueRect.top);
            Logger.e("FaceDetect_Front", "right == " + trueRect.right);
            Logger.e("FaceDetect_Front", "bottom == " + trueRect.bottom);
        } else {
            // Since l2 is b − t, left and right equal the front case. Only the vertical span
            // differs, running unmirrored from l − offset to r − offset, for example (325, 449,
            // 425, 549).
            trueRect = new RectF(prew - (t + l2 - diff_dist), l - offset, prew - (b - l2 - diff_dist), r - offset);
            Logger.e("FaceDetect_back", "left == " + trueRect.left);
            Logger.e("FaceDetect_back", "top == " + trueRect.top);
            Logger.e("FaceDetect_back", "right == " + trueRect.right);
            Logger.e("FaceDetect_back", "bottom == " + trueRect.bottom);
        }
        return trueRect;
    }


    /**
     * @param o 之前的脸
     * @param n 新的脸
     */
    private float confidenceOfFaces(RectF o, RectF n) {
        float dX = n.centerX() - o.centerX();
        float dY = n.centerY() - o.centerY();
        float centerD = (float) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
        float areaD = Math.abs(n.width() * n.height() - o.width() * o.height());
        //归一化系数很小，仅仅根据距离是无法判断的，肯定是脸还是那个脸，面积最接近的面积才是同一张脸。但是这个面积更改不可更改scale0
        return centerD * factorCenterD + areaD * factorAreaD;
    }

    /**
     * Moves the first box containing the touch to index 0 and turns tracking on; a miss changes
     * nothing besides the stored point. The break right after the remove keeps the loop from
     * stepping on after the list has changed.
     */
    public void touchFaceId(MotionEvent event) {
        touchFaceX = event.getX();
        touchFaceY = event.getY();
        Point point = new Point((int) (touchFaceX), (int) touchFaceY);
        for (RectF rect : facesCamera1Temp) {
            boolean contains = rect.contains(touchFaceX, touchFaceY);
            if (contains) {
                facesCamera1Temp.remove(rect);
                facesCamera1Temp.add(0, rect);
                isTrack = true;
                objectTrackViewCallback.onTrakingStatus(true);
                break;
            }
        }
    }

    /**
     * Turns tracking on even when (x, y) hits no box; a box that is hit becomes the first face,
     * which matching follows.
     */
    public void setTouchFaceId(float x, float y) {
        touchFaceX = x;
        touchFaceY = y;
        for (RectF rect : facesCamera1Temp) {
            if (rect.contains(x, y)) {
                facesCamera1Temp.remove(rect);
                facesCamera1Temp.add(0, rect);
                break;
            }
        }
        isTrack = true;
        Logger.e("touchFaceId", " setTouchFaceId   touchFaceId = in");
        objectTrackViewCallback.onTrakingStatus(true);
    }

    public void clear(Paint paint, Canvas canvas) {
    }


    /**
     * Stops painting but keeps facesCamera1Temp and isTrack, so the next drawFace sets DRAW_FACE
     * again and the boxes return.
     */
    public void clearCanvas() {
        isClear = true;
        mStatus = CLEAR;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored only; prepareMatrixFromCamera2 reads getWidth() and getHeight() at call time.
        this.view_w = w;
        this.view_h = h;
    }
}
