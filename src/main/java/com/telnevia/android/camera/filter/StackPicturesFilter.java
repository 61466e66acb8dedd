package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

/**
 * 叠图: 相机画面与上一帧按权重混合
 */
public class StackPicturesFilter extends GPUImageFilter {

    private int previousFrame;
    private int previousFrameLocation;

    public StackPicturesFilter(Resources resources) {
        this(resources, "stack_pictures.frag");
    }

    protected StackPicturesFilter(Resources resources, String fragmentName) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources), GLUtil.loadFromAssetsFile(fragmentName, resources));
    }

    public void setPreviousFrame(int texture) {
        previousFrame = texture;
    }

    @Override
    public void onInit() {
        super.onInit();
        previousFrameLocation = GLES20.glGetUniformLocation(mProgram, "previous_frame");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // 上一帧放在纹理单元 1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previousFrame);
        GLES20.glUniform1i(previousFrameLocation, 1);
    }
}
