package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

/**
 * 饱和度: 0 为灰度, 1 为原色, 2 为加倍
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation = 1.5f;
    private int saturationLocation;

    public GPUImageSaturationFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("saturation.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(mProgram, "saturation");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(saturationLocation, saturation);
    }
}
