/*
 * Compiles a fixed shader pair in its constructor, so it must be built on a thread with a current
 * GL context. It then draws one 2D texture through an MVP matrix as a triangle strip. Each draw
 * sets up and then unbinds its attribute arrays and program.
 */
package com.telnevia.android.camera.gl

import android.opengl.GLES20
import java.nio.FloatBuffer

/**
 * 把一张 2D 纹理原样画到当前 surface 的程序
 */
class Texture2dProgram(val programType: ProgramType) {
    enum class ProgramType {
        TEXTURE_2D
    }

    private val program = GLUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D)
    private val aPosition = GLES20.glGetAttribLocation(program, "aPosition")
    private val aTexCoor = GLES20.glGetAttribLocation(program, "aTexCoor")
    private val uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix")
    private val uTexture = GLES20.glGetUniformLocation(program, "sTexture")

    fun draw(mvpMatrix: FloatArray, vertexBuffer: FloatBuffer, texCoorBuffer: FloatBuffer, vertexCount: Int, textureId: Int) {
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // The sampler reads texture unit 0, which is where textureId was just bound.
        GLES20.glUniform1i(uTexture, 0)
        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvpMatrix, 0)
        // Each vertex holds two floats, so the stride is 2 × 4 = 8 bytes. Texture coordinates use
        // the same layout.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer)
        GLES20.glVertexAttribPointer(aTexCoor, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoorBuffer)
        GLES20.glEnableVertexAttribArray(aPosition)
        GLES20.glEnableVertexAttribArray(aTexCoor)
        // As a triangle strip, four vertices give a full quad made of two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount)
        GLES20.glDisableVertexAttribArray(aPosition)
        GLES20.glDisableVertexAttribArray(aTexCoor)
        // Unbinding the program keeps this draw from leaking state into later GL code.
        GLES20.glUseProgram(0)
    }

    fun release() {
        GLES20.glDeleteProgram(program)
    }

    companion object {
        private const val VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aTexCoor;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * aPosition;\n" +
                "    vTextureCoord = aTexCoor;\n" +
                "}\n"
        private const val FRAGMENT_SHADER_2D = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n"
    }
}
