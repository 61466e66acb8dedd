package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

/**
 * 白平衡: 色温(K)与色调
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float temperature = 5000.0f;
    private int temperatureLocation;
    private float tint = 0.0f;
    private int tintLocation;

    public GPUImageWhiteBalanceFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("white_balance.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(mProgram, "temperature");
        tintLocation = GLES20.glGetUniformLocation(mProgram, "tint");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(temperatureLocation, temperature);
        setFloat(tintLocation, tint);
    }
}
