package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

/**
 * 交叉线: 按亮度画出疏密不同的斜线
 */
public class GPUImageCrosshatchFilter extends GPUImageFilter {
    private float crossHatchSpacing = 0.03f;
    private int crossHatchSpacingLocation;
    private float lineWidth = 0.003f;
    private int lineWidthLocation;

    public GPUImageCrosshatchFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("crosshatch.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        crossHatchSpacingLocation = GLES20.glGetUniformLocation(mProgram, "crossHatchSpacing");
        lineWidthLocation = GLES20.glGetUniformLocation(mProgram, "lineWidth");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(crossHatchSpacingLocation, crossHatchSpacing);
        setFloat(lineWidthLocation, lineWidth);
    }
}
