/*
 * Adjusts brightness with brightness.frag, uploading the brightness uniform before each draw; it
 * starts at 0.5.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private int brightnessLocation;
    private float brightness = 0.5f;

    public GPUImageBrightnessFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("brightness.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(mProgram, "brightness");
    }

    /**
     * Stored only, and picked up by onDrawArraysPre on the next draw.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(brightnessLocation, brightness);
    }
}
