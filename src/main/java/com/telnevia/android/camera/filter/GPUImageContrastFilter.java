/*
 * Applies contrast.frag and uploads a contrast uniform, 3.2 by default, before each draw.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast = 3.2f;

    private int contrastLocation;

    public GPUImageContrastFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("contrast.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(mProgram, "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    /**
     * 设置对比度
     */
    public void setContrast(float contrast) {
        // The new value reaches the shader only at the next onDrawArraysPre.
        this.contrast = contrast;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(contrastLocation, contrast);
    }
}
