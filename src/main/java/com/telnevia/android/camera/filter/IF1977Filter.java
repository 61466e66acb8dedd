/*
 * Gives if1977.frag a second texture, if1977_map, to sample next to the frame. The constructor
 * creates that texture, onInit fetches its sampler location, and onDrawArraysPre binds it to unit
 * 1 before each draw.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.R;
import com.telnevia.android.camera.gl.GLUtil;

public class IF1977Filter extends GPUImageFilter {
    private int inputImageTexture2Location;
    private int inputImageTexture2;

    public IF1977Filter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("if1977.frag", resources));
        inputImageTexture2 = GLUtil.initTexture(resources,R.mipmap.if1977_map);
    }

    @Override
    public void onInit() {
        super.onInit();
        inputImageTexture2Location = GLES20.glGetUniformLocation(mProgram,"inputImageTexture2");
    }

    public void setTexture(int inputImageTexture2) {
        this.inputImageTexture2 = inputImageTexture2;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,inputImageTexture2); //绑定颜色滤镜纹理
        // The value 1 ties the sampler to GL_TEXTURE1, which was made active just above. Unit 0 is
        // left as it was.
        GLES20.glUniform1i(inputImageTexture2Location,1); //对应下标纹理设置图片
    }
}
