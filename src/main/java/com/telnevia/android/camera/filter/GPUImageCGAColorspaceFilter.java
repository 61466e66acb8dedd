/*
 * Draws through vertex.glsl and cga_color_space.frag, adding no uniforms or overrides of its own
 * to GPUImageFilter.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;

import com.telnevia.android.camera.gl.GLUtil;

public class GPUImageCGAColorspaceFilter extends GPUImageFilter {
    public GPUImageCGAColorspaceFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("cga_color_space.frag", resources));
    }
}
