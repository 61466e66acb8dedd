/*
 * Runs pixelation.frag and, before each draw, sends the reciprocal of the output width and height
 * plus a pixel value of 5.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImagePixelationFilter extends GPUImageFilter {
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;
    private int pixelLocation;
    private float pixel = 5f;

    public GPUImagePixelationFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("pixelation.frag", resources));
    }


    @Override
    public void onInit() {
        super.onInit();
        imageWidthFactorLocation = GLES20.glGetUniformLocation(mProgram, "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(mProgram, "imageHeightFactor");
        pixelLocation = GLES20.glGetUniformLocation(mProgram, "pixel");
    }

    @Override
    protected void onDrawArraysPre() {
        // Recomputed every frame from the size given to onOutputSizeChanged, e.g. 720 wide gives
        // about 0.00139; while the size is still 0, float division gives infinity.
        GLES20.glUniform1f(imageWidthFactorLocation, 1.0f / outputWidth);
        GLES20.glUniform1f(imageHeightFactorLocation, 1.0f / outputHeight);
        GLES20.glUniform1f(pixelLocation, pixel);
    }
}
