package com.telnevia.android.camera.filter;

import android.opengl.GLES20;

import com.snail.commons.AppHolder;
import com.telnevia.android.camera.gl.GLUtil;

/**
 * 3x3 卷积, 相邻像素按卷积核加权求和
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private float[] convolutionKernel = new float[]{
            0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f};
    private int uniformConvolutionMatrix;
    private int texelWidthLocation;
    private int texelHeightLocation;

    public GPUImage3x3ConvolutionFilter() {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", AppHolder.context.getResources()),
                GLUtil.loadFromAssetsFile("convolution3x3.frag", AppHolder.context.getResources()));
    }

    @Override
    public void onInit() {
        super.onInit();
        uniformConvolutionMatrix = GLES20.glGetUniformLocation(mProgram, "convolutionMatrix");
        texelWidthLocation = GLES20.glGetUniformLocation(mProgram, "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(mProgram, "texelHeight");
    }

    public void setConvolutionKernel(final float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setUniformMatrix3f(uniformConvolutionMatrix, convolutionKernel);
        setFloat(texelWidthLocation, outputWidth > 0 ? 1.0f / outputWidth : 0f);
        setFloat(texelHeightLocation, outputHeight > 0 ? 1.0f / outputHeight : 0f);
    }
}
