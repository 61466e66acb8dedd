/*
 * Applies exposure.frag and uploads an exposure uniform, -0.3 by default, before every draw.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageExposureFilter extends GPUImageFilter {

    private int exposureLocation;
    private float exposure = -0.3f;

    public GPUImageExposureFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("exposure.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = GLES20.glGetUniformLocation(mProgram, "exposure");
    }

    /**
     * Stored only; onDrawArraysPre sends it to the shader on the next draw.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(exposureLocation, exposure);
    }
}
