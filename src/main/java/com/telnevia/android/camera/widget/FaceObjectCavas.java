/*
 * Routes overlay touches to face tracking or object tracking. Starting in CLOSE_MODE, a down touch
 * inside a box of faceCanvasView switches to FACE_MODE, reports TYPE_FACE and passes the point to
 * setTouchFaceId. A down touch elsewhere switches to OBJECT_MODE, after which down, move and up
 * events go to mTrackingView. setFaceObjectView has to run before the first touch, because the
 * handlers use the views and the listener it supplies.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.telnevia.objtrack.MObjectTrackingViewNew;

public class FaceObjectCavas extends View {

    /**
     * Modes and types share numbers, so passing OBJECT_MODE to changeType reports TYPE_OBJECT
     * (both are 2).
     */
    public static int FACE_MODE = 0x000000001;
    public static int OBJECT_MODE = 0x000000002;
    public static int CLOSE_MODE = 0x000000000;

    public static int TYPE_FACE = 0x000000001;
    public static int TYPE_OBJECT = 0x000000002;
    public static int TYPE_OPEN = 0x000000000;
    public static int TYPE_CLOSE = 0x000000004;
    int current_mode = CLOSE_MODE;

    FaceCanvasView faceCanvasView;
    MObjectTrackingViewNew mTrackingView;
    FaceObjectCallback listener;

    public void setFaceObjectView(FaceCanvasView faceCanvasView, MObjectTrackingViewNew trackingView, FaceObjectCallback listener) {
        this.faceCanvasView = faceCanvasView;
        this.mTrackingView = trackingView;
        this.listener = listener;
    }

    public void setIsFace(int mode) {
        this.current_mode = mode;
    }


    public interface FaceObjectCallback {
        public void changeType(int type);

        public void close(int type);
    }

    public FaceObjectCavas(Context context) {
        super(context);
    }

    public FaceObjectCavas(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceObjectCavas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //先判断是否face
                if (current_mode != OBJECT_MODE) {
                    //不支持 点击的情况
                    for (RectF f : faceCanvasView.facesCamera1Temp) {
                        if (f.contains(x, y)) {
                            Log.e("touchFaceId", "打开人脸");
                            //支持点击 face
                            current_mode = FACE_MODE;
                            listener.changeType(TYPE_FACE);
                            faceCanvasView.setTouchFaceId(x, y);
                            return true;
                        }
                    }

                    //剩余的全部弹出box的
                    if (current_mode == CLOSE_MODE) {
                        current_mode = OBJECT_MODE;
                        listener.changeType(current_mode);
                    }
                }

                if (current_mode == FACE_MODE) {
                    return true;
                } else {
                    mTrackingView.onTouchEvent(event);
                    Log.e("qqqqqq", "打开物体");
                    return true;
                }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Returning true for every event keeps this view receiving the rest of each
                // gesture; move and up events reach the tracker only in object mode.
                if (current_mode == OBJECT_MODE) {
                    mTrackingView.onTouchEvent(event);
                }
                break;
        }
        return true;
    }
}
