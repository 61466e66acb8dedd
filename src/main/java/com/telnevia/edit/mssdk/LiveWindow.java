/*
 * Live preview view that always measures itself as wide as the display and 16:9 high, replacing
 * the size offered by its parent.
 */
package com.telnevia.edit.mssdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.meicam.sdk.NvsLiveWindow;

/*
* 编辑可视区域的视图类
*
* */

public class LiveWindow extends NvsLiveWindow {
    public LiveWindow(Context context) {
        super(context);
    }

    public LiveWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); //屏幕的尺寸信息
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm); //屏幕尺寸
        int deviceWidth = dm.widthPixels;
        // Height derives from width, e.g. 1080 px wide gives 607 px after integer division.
        int deviceHeight = dm.widthPixels*9/16;
        setMeasuredDimension(deviceWidth, deviceHeight);
    }
}
