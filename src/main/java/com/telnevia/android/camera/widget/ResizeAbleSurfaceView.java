/*
 * A SurfaceView whose measured size is whatever resize last set. resize can also give the drawing
 * surface a buffer with width and height swapped.
 */
package com.telnevia.android.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.snail.commons.utils.Logger;

public class ResizeAbleSurfaceView extends SurfaceView {

  /**
   * Stays -1 until resize is first called.
   */
  private int mWidth = -1;
  private int mHeight = -1;
  boolean  isNeedChange ;
  boolean  isCamera2;

  public ResizeAbleSurfaceView(Context context) {
    super(context);
  }

  public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ResizeAbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The parent's measure specs are ignored, so the view takes exactly the stored size.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(mWidth, mHeight);
  }

  public void resize(int width, int height,boolean isNeedChange,boolean isCamera2) {
    this.isNeedChange=isNeedChange;
    this.isCamera2=isCamera2;
    Logger.e("setPreviewSize","isNeedChange = "+isNeedChange);
    // When isNeedChange is set, the buffer is height by width while the view still measures width
    // by height. For example, resize(1920, 1080, true, ...) gives a 1080x1920 buffer.
    if(isNeedChange){
      this.getHolder().setFixedSize(height, width);
    }else {
      this.getHolder().setFixedSize(width, height);
    }
    mWidth = width;
    mHeight = height;
    // requestLayout makes onMeasure run again with the new stored size.
    requestLayout();
    invalidate();
  }
}
