package com.telnevia.android.camera.gl

import android.opengl.GLES20

/**
 * 离屏帧缓冲及其颜色纹理, 预览、录像、拍照都从这张纹理取画面
 */
class ContentFBObject {
    var fboTexture: Int = -1
        private set
    private var fboId = 0
    var width = 0
        private set
    var height = 0
        private set

    fun initFBO(width: Int, height: Int): Boolean {
        this.width = width
        this.height = height
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        fboTexture = ids[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTexture)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glGenFramebuffers(1, ids, 0)
        fboId = ids[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fboTexture, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        return GLUtil.checkGlError("initFBO") == 0
    }

    fun bindCurrentFBO() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId)
    }

    fun release() {
        if (fboTexture != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(fboTexture), 0)
            GLES20.glDeleteFramebuffers(1, intArrayOf(fboId), 0)
            fboTexture = -1
        }
    }
}
