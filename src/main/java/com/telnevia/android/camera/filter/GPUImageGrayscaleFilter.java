/*
 * Draws the texture through vertex.glsl and grayscale.frag, using only the base filter's uniforms.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    public GPUImageGrayscaleFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("grayscale.frag", resources));
    }
}
