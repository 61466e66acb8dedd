/*
 * Draws through vertex.glsl and invert.frag with no uniforms or overrides of its own.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    public GPUImageColorInvertFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("invert.frag", resources));
    }

}
