package com.telnevia.android.camera.filter;

import android.content.res.Resources;

/**
 * 光轨: 每个像素保留相机画面与上一帧中较亮的一个
 */
public class MovingLightFilter extends StackPicturesFilter {

    public MovingLightFilter(Resources resources) {
        super(resources, "moving_light.frag");
    }
}
