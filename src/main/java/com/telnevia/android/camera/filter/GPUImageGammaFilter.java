/*
 * Applies the gamma.frag shader on top of the base draw, sending one float gamma uniform every
 * frame.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageGammaFilter extends GPUImageFilter {
    private int gammaLocation;
    private float gamma = 3.0f;

    public GPUImageGammaFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("gamma.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit has built the program.
        gammaLocation = GLES20.glGetUniformLocation(mProgram, "gamma");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    /**
     * @param gamma The gamma adjustment value, 3.0 by default
     */
    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Sent on every draw, so a value from setGamma shows on the next frame, even if set before
        // init.
        this.setFloat(gammaLocation, this.gamma);
    }
}
