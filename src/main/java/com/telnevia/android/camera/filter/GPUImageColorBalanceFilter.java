package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

/**
 * 色彩平衡: 分别调整暗部、中间调和亮部的颜色
 */
public class GPUImageColorBalanceFilter extends GPUImageFilter {
    private float[] shadowsShift = new float[]{0.0f, 0.0f, 0.0f};
    private int shadowsShiftLocation;
    private float[] midtonesShift = new float[]{0.0f, 0.0f, 0.3f};
    private int midtonesShiftLocation;
    private float[] highlightsShift = new float[]{0.0f, 0.0f, 0.0f};
    private int highlightsShiftLocation;

    public GPUImageColorBalanceFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile("color_balance.frag", resources));
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowsShiftLocation = GLES20.glGetUniformLocation(mProgram, "shadowsShift");
        midtonesShiftLocation = GLES20.glGetUniformLocation(mProgram, "midtonesShift");
        highlightsShiftLocation = GLES20.glGetUniformLocation(mProgram, "highlightsShift");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloatVec3(shadowsShiftLocation, shadowsShift);
        setFloatVec3(midtonesShiftLocation, midtonesShift);
        setFloatVec3(highlightsShiftLocation, highlightsShift);
    }
}
