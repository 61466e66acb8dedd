/*
 * Sharpens with its own sharpness.vert and sharpness.frag pair, sending a sharpness value plus the
 * reciprocal output width and height each frame.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private int sharpnessLocation;
    private float sharpness = 4.0f;
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;

    public GPUImageSharpenFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("sharpness.vert", resources),
                GLUtil.loadFromAssetsFile("sharpness.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up through getProgram after super.onInit has built the program.
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    /**
     * @param sharpness desired sharpness, 4.0 by default
     */
    public void setSharpness(float sharpness) {
        // Stored only; it reaches the shader at the next onDrawArraysPre.
        this.sharpness = sharpness;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Derived on every draw, so a new size from onOutputSizeChanged applies at once; 1080 wide
        // gives about 0.000926.
        setFloat(imageWidthFactorLocation, 1.0f / outputWidth);
        setFloat(imageHeightFactorLocation, 1.0f / outputHeight);
        setFloat(sharpnessLocation, sharpness);
    }
}
