/*
 * Darkens or tints the picture toward its edges by passing a center point, a color and a start/end
 * range to the vignette.frag shader, which runs after the shared vertex.glsl. onInit looks up the
 * four uniform locations once the program exists. The setters only store values, and
 * onDrawArraysPre uploads the stored values before every draw, so a change shows on the next
 * frame.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageVignetteFilter extends GPUImageFilter {
    /**
     * The setters keep the caller's PointF and array by reference, so later edits to those objects
     * reach the shader on the next draw without another setter call.
     */
    private PointF vignetteCenter = new PointF();
    private int vignetteCenterLocation;

    private float[] vignetteColor = new float[]{0f, 0f, 0f};
    private int vignetteColorLocation;

    private float vignetteStart = 0.3f;
    private int vignetteStartLocation;

    private float vignetteEnd = 0.75f;
    private int vignetteEndLocation;

    public GPUImageVignetteFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("vignette.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        // The locations stay 0 until onInit runs, so any draw before it would write to uniform
        // location 0.
        vignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(),"vignetteCenter");
        vignetteColorLocation = GLES20.glGetUniformLocation(getProgram(),"vignetteColor");
        vignetteStartLocation = GLES20.glGetUniformLocation(getProgram(),"vignetteStart");
        vignetteEndLocation = GLES20.glGetUniformLocation(getProgram(),"vignetteEnd");
    }

    public void setVignetteCenter(PointF vignetteCenter) {
        this.vignetteCenter = vignetteCenter;
    }

    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    public void setVignetteEnd(float vignetteEnd) {
        this.vignetteEnd = vignetteEnd;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setPoint(vignetteCenterLocation, vignetteCenter);
        setFloatVec3(vignetteColorLocation, vignetteColor);
        setFloat(vignetteStartLocation,vignetteStart);
        setFloat(vignetteEndLocation,vignetteEnd);
    }
}
