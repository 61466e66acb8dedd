/*
 * Rotates hue with hue.frag: setHue turns an angle in degrees into radians, and onDrawArraysPre
 * sends that value as the hueAdjust uniform each frame.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageHueFilter extends GPUImageFilter {
    private int hueLocation;
    private float hue = 90;
    private float hueAdjust;

    public GPUImageHueFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("hue.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        hueLocation = GLES20.glGetUniformLocation(mProgram, "hueAdjust");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Recomputes hueAdjust from the stored angle.
        setHue(hue);
    }

    /**
     * The hue angle, in degrees. 90 degrees by default
     */
    public void setHue(float hueAngle) {
        hue = hueAngle;
        // Java's % keeps the sign, so 450 gives 90 and about 1.5708 radians, while -90 gives about
        // -1.5708.
        hueAdjust = (hue % 360) * (float) Math.PI / 180.0f;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(hueLocation, hueAdjust);
    }
}
