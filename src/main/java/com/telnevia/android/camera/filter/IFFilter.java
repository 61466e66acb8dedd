/*
 * Runs any fragment shader from assets with a list of lookup textures of any length. The
 * constructor only keeps the resource ids, and onInit turns them into textures, matching texture i
 * to the sampler inputImageTexture(i+2). Before each draw, texture i is bound to unit i+1.
 * setTexture replaces one texture by its unit constant and needs onInit to have run first, because
 * the array is null until then.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

public class IFFilter extends GPUImageFilter {

    private Resources resources;
    private int[] inputImageTextureLocations;
    private int[] inputImageTextures;
    private int[] textureRes;

    public static IFFilter getInstance(Resources resources, String fragmentName, int[] lookupTexture) {
        return new IFFilter(resources, fragmentName, lookupTexture);
    }

    public IFFilter(Resources resources, String fragmentName, int[] lookupTexture) {
        super(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile(fragmentName, resources));
        this.resources = resources;
        this.textureRes = lookupTexture;
    }

    @Override
    public void onInit() {
        super.onInit();
        inputImageTextures = new int[textureRes.length];
        for (int i = 0; i < textureRes.length; i++) {
            inputImageTextures[i] = GLUtil.initTexture(resources, textureRes[i]);
        }

        inputImageTextureLocations = new int[inputImageTextures.length];
        for (int i = 0; i < inputImageTextureLocations.length; i++) {
            // For example, three lookups give the samplers inputImageTexture2, inputImageTexture3
            // and inputImageTexture4, the same names IFAmaroFilter uses.
            inputImageTextureLocations[i] = GLES20.glGetUniformLocation(mProgram,"inputImageTexture"+(i+2));
        }
    }

    public void setTexture(int textureLoadFromGif,int index) {
        // index is a unit constant, so GL_TEXTURE2 writes slot 1. A value below GL_TEXTURE1, or
        // past the last loaded slot, throws ArrayIndexOutOfBoundsException.
        inputImageTextures[index - GLES20.GL_TEXTURE1] = textureLoadFromGif;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < inputImageTextureLocations.length; i++) {
            //T0被imageTexture占用
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputImageTextures[i]); //绑定颜色滤镜纹理
            GLES20.glUniform1i(inputImageTextureLocations[i], (i+1)); //对应下标纹理设置图片
        }
    }
}
