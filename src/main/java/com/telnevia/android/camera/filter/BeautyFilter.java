/*
 * Runs a skin-smoothing shader built from vertex.glsl and beauty.frag. onInit looks up six uniform
 * locations after the program exists. onOutputSizeChanged derives one-texel steps from the output
 * size, and onDrawArraysPre uploads all six values before every draw.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class BeautyFilter extends GPUImageFilter {

    private float[] singleStepOffset;
    private int singleStepOffsetLocation;

    /**
     * params, ispng, bright and filterType have no setters here, so the shader always receives
     * these starting values.
     */
    private float[] params = { 0.3f, 0.63f, 0.3f, 0.1f };
    private int paramsLocation;

    private float[] ScreenVec;
    private int ScreenVecLocation;

    private int ispng = 1;
    private int ispngLocation;

    private float bright = 0f;
    private int brightLocation;

    private int filterType = 0;
    private int filterTypeLocation;

    public BeautyFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("beauty.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(mProgram, "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(mProgram, "params");
        ScreenVecLocation = GLES20.glGetUniformLocation(mProgram, "ScreenVec");
        ispngLocation = GLES20.glGetUniformLocation(mProgram,"ispng");
        brightLocation = GLES20.glGetUniformLocation(mProgram,"bright");
        filterTypeLocation = GLES20.glGetUniformLocation(mProgram,"filterType");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates: a 1080-wide output gives 1/1080, about 0.000926.
        // singleStepOffset and ScreenVec stay null until this runs.
        singleStepOffset = new float[]{1.0f/width,1.0f/height};
        ScreenVec = new float[]{1.0f/width,1.0f/height};
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloatVec2(singleStepOffsetLocation, singleStepOffset);
        setFloatVec4(paramsLocation,params);
        setFloatVec2(ScreenVecLocation,ScreenVec);
        setInteger(ispngLocation,ispng);
        setFloat(brightLocation,bright);
        setInteger(filterTypeLocation,filterType);
    }
}
