package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

/**
 * 颜色矩阵: 颜色乘以 4x4 矩阵, 再按强度与原色混合
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private float intensity = 1.0f;
    private int intensityLocation;
    private float[] colorMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private int colorMatrixLocation;

    public GPUImageColorMatrixFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("color_matrix.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(mProgram, "intensity");
        colorMatrixLocation = GLES20.glGetUniformLocation(mProgram, "colorMatrix");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(intensityLocation, intensity);
        setUniformMatrix4f(colorMatrixLocation, colorMatrix);
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
