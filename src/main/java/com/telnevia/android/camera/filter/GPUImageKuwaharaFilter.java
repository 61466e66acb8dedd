/*
 * Runs kuwahara.frag and sends an integer radius uniform, 3 by default, before every draw.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    private int radius = 3;
    private int radiusLocation;

    public GPUImageKuwaharaFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("kuwahara.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        radiusLocation = GLES20.glGetUniformLocation(mProgram, "radius");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Reapplies the stored radius; the uniform is written only in onDrawArraysPre, so
        // setRadius takes effect on the next draw.
        setRadius(radius);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Sent with glUniform1i, so the shader's radius must be an integer uniform.
        setInteger(radiusLocation, radius);
    }
}
