/*
 * Tints the image with monochrome.frag using a float intensity and an RGB filter color, both kept
 * in fields and uploaded in onDrawArraysPre each frame. onInitialized resets both to their
 * defaults, so values set before init are replaced.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageMonochromeFilter extends GPUImageFilter {
    private float intensity = 1.0f;
    private int intensityLocation;

    /**
     * Only the first three entries reach the shader, through setFloatVec3.
     */
    private float[] color = new float[]{0.6f, 0.45f, 0.3f, 1.f};
    private int filterColorLocation;

    public GPUImageMonochromeFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("monochrome.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        filterColorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(1.0f);
        setColor(new float[]{0.6f, 0.45f, 0.3f, 1.f});
    }

    public void setIntensity(float newIntensity) {
        intensity = newIntensity;
    }

    /**
     * Sets the R, G, B components of the filtering color from the first three entries.
     */
    public void setColor(float[] color) {
        // Null arrays and arrays shorter than three are ignored; entries past the third are
        // skipped.
        if (color == null || color.length < 3) {
            return;
        }
        setColor(color[0], color[1], color[2]);
    }

    /**
     * Sets the R, G, B components of the filtering color.
     */
    public void setColor(float redComponent, float greenComponent, float blueComponent) {
        // Values are copied into the field array, so the caller's array is not kept.
        color[0] = redComponent;
        color[1] = greenComponent;
        color[2] = blueComponent;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(intensityLocation, intensity);
        setFloatVec3(filterColorLocation, color);
    }
}
