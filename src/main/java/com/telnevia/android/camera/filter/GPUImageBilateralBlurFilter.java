/*
 * Runs a bilateral blur from bilateral.vert and bilateral.frag. The output size sets the texel
 * step, and the distance factor plus that step are uploaded before each draw.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageBilateralBlurFilter extends GPUImageFilter {

    /**
     * Allocated once and overwritten in place by setTexelSize.
     */
    private float[] singleStepOffse = new float[2];
    private int singleStepOffsetLocation;

    private float distanceNormalizationFactor = 10.0f;

    private int disFactorLocation;

    public GPUImageBilateralBlurFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("bilateral.vert", resources), GLUtil.loadFromAssetsFile("bilateral.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        disFactorLocation = GLES20.glGetUniformLocation(mProgram, "distanceNormalizationFactor");
        singleStepOffsetLocation = GLES20.glGetUniformLocation(mProgram, "singleStepOffset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDistanceNormalizationFactor(distanceNormalizationFactor);
    }

    /**
     * Only stores the factor; onDrawArraysPre uploads it, so the change takes effect on the next
     * draw.
     */
    public void setDistanceNormalizationFactor(float distanceNormalizationFactor) {
        this.distanceNormalizationFactor = distanceNormalizationFactor;
    }

    /**
     * Example: a 720x1280 output gives steps of 1/720 and 1/1280.
     */
    private void setTexelSize(final float w, final float h) {
        singleStepOffse[0] = 1.0f / w;
        singleStepOffse[1] = 1.0f / h;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        setTexelSize(width, height);
    }

    @Override
    protected void onDrawArraysPre() {
        setFloat(disFactorLocation,distanceNormalizationFactor);
        setFloatVec2(singleStepOffsetLocation, singleStepOffse);
    }
}
