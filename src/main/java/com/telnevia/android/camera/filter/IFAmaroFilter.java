/*
 * Gives ifamaro.frag three extra textures (black_board1024, overlay_map and amaro_map) on units 1
 * to 3, beside the frame. The constructor creates the three textures, and onInit resolves the
 * samplers inputImageTexture2 to inputImageTexture4. onDrawArraysPre then rebinds each texture and
 * points its sampler at the matching unit before every draw. setTexture can swap any one of them
 * between frames.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.R;
import com.telnevia.android.camera.gl.GLUtil;

public class IFAmaroFilter extends GPUImageFilter {

    private int inputImageTexture2Location;
    private int inputImageTexture3Location;
    private int inputImageTexture4Location;

    private int inputImageTexture2;
    private int inputImageTexture3;
    private int inputImageTexture4;

    public IFAmaroFilter(Resources resources) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("ifamaro.frag", resources));
        inputImageTexture2 = GLUtil.initTexture(resources,R.mipmap.black_board1024);
        inputImageTexture3 = GLUtil.initTexture(resources,R.mipmap.overlay_map);
        inputImageTexture4 = GLUtil.initTexture(resources,R.mipmap.amaro_map);
    }

    @Override
    public void onInit() {
        super.onInit();
        inputImageTexture2Location = GLES20.glGetUniformLocation(mProgram,"inputImageTexture2");
        inputImageTexture3Location = GLES20.glGetUniformLocation(mProgram,"inputImageTexture3");
        inputImageTexture4Location = GLES20.glGetUniformLocation(mProgram,"inputImageTexture4");
    }


    /**
     * unit is a GL_TEXTURE constant, not an index: GL_TEXTURE1 replaces inputImageTexture2, and
     * setTexture(t, GLES20.GL_TEXTURE3) changes what unit 3 supplies as inputImageTexture4. Any
     * other value changes nothing.
     */
    public void setTexture(int texture, int unit) {
        switch (unit) {
            case GLES20.GL_TEXTURE1:
                inputImageTexture2 = texture;
                break;
            case GLES20.GL_TEXTURE2:
                inputImageTexture3 = texture;
                break;
            case GLES20.GL_TEXTURE3:
                inputImageTexture4 = texture;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,inputImageTexture2); //绑定颜色滤镜纹理
        GLES20.glUniform1i(inputImageTexture2Location,1); //对应下标纹理设置图片

        // Each number passed to glUniform1i must equal the unit made active just before it;
        // changing one without the other makes the sampler read a different texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,inputImageTexture3); //绑定颜色滤镜纹理
        GLES20.glUniform1i(inputImageTexture3Location,2); //对应下标纹理设置图片

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,inputImageTexture4); //绑定颜色滤镜纹理
        GLES20.glUniform1i(inputImageTexture4Location,3); //对应下标纹理设置图片
    }
}
