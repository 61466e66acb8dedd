/*
 * Loads shader text from assets, compiles and links it into GL programs, and makes
 * linear-filtered, edge-clamped textures. The textures are either external OES ones for camera
 * frames or 2D ones filled from bitmaps. Failures are logged and come back as 0 or an empty string
 * rather than as exceptions, so callers must check the results. Each GL call acts on whatever
 * context is current on the calling thread.
 */
package com.telnevia.android.camera.gl

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log

/**
 * 着色器加载、程序创建和纹理工具, 须在持有 GL context 的线程上调用
 */
object GLUtil {
    private const val TAG = "GLUtil"

    /**
     * @return 出错时为 GL 错误码, 否则为 0
     */
    @JvmStatic
    fun checkGlError(op: String): Int {
        // glGetError returns and clears one error flag per call, so a single check may leave other
        // pending errors for a later call.
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "$op: glError $error")
        }
        return error
    }

    @JvmStatic
    fun loadFromAssetsFile(fileName: String, resources: Resources): String {
        return try {
            // Reads the whole asset and turns Windows line endings into "\n". Any failure yields
            // an empty string, which then fails to compile in loadShader.
            resources.assets.open(fileName).use { String(it.readBytes()).replace("\r\n", "\n") }
        } catch (e: Exception) {
            Log.e(TAG, "loadFromAssetsFile $fileName", e)
            ""
        }
    }

    /**
     * Returns the shader handle, or 0 if creation or compilation fails. A failed shader is deleted
     * first, and a null source is compiled as empty text.
     */
    private fun loadShader(type: Int, source: String?): Int {
        var shader = GLES20.glCreateShader(type)
        if (shader != 0) {
            GLES20.glShaderSource(shader, source ?: "")
            GLES20.glCompileShader(shader)
            val compiled = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader $type: " + GLES20.glGetShaderInfoLog(shader))
                GLES20.glDeleteShader(shader)
                shader = 0
            }
        }
        return shader
    }

    @JvmStatic
    fun createProgram(vertexSource: String?, fragmentSource: String?): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        var program = GLES20.glCreateProgram()
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, pixelShader)
            GLES20.glLinkProgram(program)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program))
                GLES20.glDeleteProgram(program)
                program = 0
            }
        }
        return program
    }

    /**
     * Leaves the new texture bound to target, and initTexture relies on that to upload pixels into
     * it. Clamping to edge keeps non-power-of-two sizes usable under OpenGL ES 2.0.
     */
    private fun genTexture(target: Int): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(target, textures[0])
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        return textures[0]
    }

    /**
     * 相机预览用的 OES 纹理
     */
    @JvmStatic
    fun createExternalTexture(): Int {
        val texture = genTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        checkGlError("createExternalTexture")
        return texture
    }

    @JvmStatic
    fun deleteTexture(texture: Int) {
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }

    @JvmStatic
    fun initTexture(bitmap: Bitmap): Int {
        val texture = genTexture(GLES20.GL_TEXTURE_2D)
        // Uploads mip level 0 of the bitmap into the texture that genTexture left bound.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        return texture
    }

    @JvmStatic
    fun initTexture(resources: Resources, drawableId: Int): Int {
        val bitmap = BitmapFactory.decodeResource(resources, drawableId)
        val texture = initTexture(bitmap)
        // The pixels already live in GL after the upload, so the decoded bitmap can be freed at
        // once.
        bitmap.recycle()
        return texture
    }
}
