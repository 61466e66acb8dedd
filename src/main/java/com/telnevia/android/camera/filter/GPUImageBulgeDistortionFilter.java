package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

/**
 * 凸起: 以中心为圆心, 半径内的画面向外鼓起
 */
public class GPUImageBulgeDistortionFilter extends GPUImageFilter {
    private float radius = 0.25f;
    private int radiusLocation;
    private float scale = 0.5f;
    private int scaleLocation;

    public GPUImageBulgeDistortionFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("bulge_distortion.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        radiusLocation = GLES20.glGetUniformLocation(mProgram, "radius");
        scaleLocation = GLES20.glGetUniformLocation(mProgram, "scale");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(radiusLocation, radius);
        setFloat(scaleLocation, scale);
    }
}
