/*
 * Base class for a one-pass OpenGL ES 2.0 filter. It compiles a vertex and fragment shader pair
 * into a program, looks up the shared attribute and uniform handles, and draws a triangle list
 * with one texture bound to unit 0. Callers pass geometry, the MVP matrix, the texture and the
 * external flag through setParams, then call ifNeedInit and onDraw from the drawing thread.
 * Subclasses hook onInit to fetch extra uniform locations and onDrawArraysPre to upload their
 * values just before glDrawArrays. destroy deletes the program and clears the initialized flag, so
 * the next ifNeedInit builds it again.
 */
package com.telnevia.android.camera.filter;

import android.content.res.Resources;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.telnevia.android.camera.gl.GLUtil;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GPUImageFilter {
    public static final String PARAM_MVP_MATRIX = "uMVPMatrix";
    public static final String PARAM_RIFHT_TO_LEFT = "right_to_left";
    public static final String PARAM_GL_TEXTURE = "gl_texture";
    public static final String PARAM_POSITION = "aPosition";
    public static final String PARAM_TEXTURE_COORDINATE = "aTexCoor";
    public static final String PARAM_VERTEX_COUNT = "vCount";

    /**
     * Set only after the program is built without a GL error; onDraw draws nothing while it is
     * false, and ifNeedInit uses it to decide whether to build.
     */
    private boolean mIsInitialized;
    protected int mProgram;
    protected int outputWidth;
    protected int outputHeight;

    private String mVertexShader;
    private String mFragmentShader;

    /**
     * Tasks queued by runOnDraw and drained in FIFO order at the start of onDraw; every access is
     * synchronized on the list itself.
     */
    private final LinkedList<Runnable> mRunOnDraw;

    private boolean rightToLeft;
    private FloatBuffer mVertexBuffer;
    private int vCount;
    private FloatBuffer mTexCoorBuffer;
    private int mGlTexture;
    private int mTextureHandle;
    /**
     * Picks the GL_TEXTURE_EXTERNAL_OES target in onDraw and, when onInit reads it, adds a define
     * to the fragment source, so it must be set before the first init.
     */
    private boolean external;
    private int muRightToLeftHandle;
    private float[] mvpMatrix;
    private int maPositionHandle;
    private int maTexCoorHandle;
    private int muMVPMatrixHandle;

    /**
     * Uses the vertex.glsl and canvas.frag assets as the shader pair.
     */
    public GPUImageFilter(Resources resources) {
        this(GLUtil.loadFromAssetsFile("vertex.glsl", resources),
                GLUtil.loadFromAssetsFile("canvas.frag", resources));
    }

    public GPUImageFilter(final String vertexShader, final String
            fragmentShader) {
        mRunOnDraw = new LinkedList<Runnable>();
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * onInitialized runs even if onInit returned early on a GL error, so subclass defaults are
     * applied in either case.
     */
    private final void init() {
        onInit();
        onInitialized();
    }

    public void onInit() {
        if (external) {
            // The define is prepended to the stored source, so the program is built with it only
            // if external was already true when this runs.
            mFragmentShader = "#define EXTERNAL_OSE \n " + mFragmentShader;
        }
        mProgram = GLUtil.createProgram(mVertexShader, mFragmentShader);
        int error = GLUtil.checkGlError("createProgram error");
        // Returning here leaves mIsInitialized false, so onDraw skips drawing and the next
        // ifNeedInit tries the build again.
        if (error != 0) {
            return;
        }

        maPositionHandle = GLES20.glGetAttribLocation(mProgram, PARAM_POSITION);
        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, PARAM_TEXTURE_COORDINATE);
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, PARAM_MVP_MATRIX);
        muRightToLeftHandle = GLES20.glGetUniformLocation(mProgram, PARAM_RIFHT_TO_LEFT);
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, PARAM_GL_TEXTURE);
        mIsInitialized = true;
    }

    public void onInitialized() {
    }

    /**
     * Stores references only; nothing is uploaded until onDraw. vertexCount becomes the count
     * passed to glDrawArrays.
     */
    public void setParams(float[] mvpMatrix, boolean rightToLeft,
                          FloatBuffer mVertexBuffer, FloatBuffer mTexCoorBuffer,
                          int glTexture, boolean external, int vertexCount) {
        this.mvpMatrix = mvpMatrix;
        this.rightToLeft = rightToLeft;
        this.mVertexBuffer = mVertexBuffer;
        this.mTexCoorBuffer = mTexCoorBuffer;
        this.mGlTexture = glTexture;
        this.external = external;
        this.vCount = vertexCount;
    }

    public void ifNeedInit() {
        if (!mIsInitialized) {
            init();
        }
    }

    /**
     * The flag is cleared first so a later ifNeedInit rebuilds the program; onDestroy runs last as
     * a subclass hook.
     */
    public final void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mProgram);
        onDestroy();
    }

    public void onDestroy() {

    }

    /**
     * Subclasses derive per-pixel factors such as 1/outputWidth from these; both stay 0 until this
     * is called.
     */
    public void onOutputSizeChanged(final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onDraw() {
        // Queued tasks run before the initialized check, so they still run while no program
        // exists.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(muRightToLeftHandle, rightToLeft ? 1 : 0);
        // Positions are 3 floats per vertex with a 12-byte stride, texture coordinates 2 floats
        // with an 8-byte stride, read from client memory at draw time.
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
        GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (external) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mGlTexture);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGlTexture);
        }
        // Sampler set to 0 to match GL_TEXTURE0 made active above.
        GLES20.glUniform1i(mTextureHandle, 0);

        // Runs after glUseProgram, so subclass uniforms go to this program.
        onDrawArraysPre();
        // Independent triangles, e.g. 6 vertices draw one quad as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
    }

    protected void onDrawArraysPre() {
    }

    /**
     * Runs on the GL thread while runOnDraw may add from other threads, so this loop holds
     * the lock on mRunOnDraw.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    protected int getProgram() {
        return mProgram;
    }

    /**
     * Safe to call from any thread; the task runs at the start of the next onDraw, on the thread
     * that draws.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    /**
     * These helpers write to whichever program is in use, so they take effect only inside
     * onDrawArraysPre, after glUseProgram.
     */
    protected final void setInteger(final int location, final int intValue) {
        GLES20.glUniform1i(location, intValue);
    }

    protected final void setFloat(final int location, final float floatValue) {
        GLES20.glUniform1f(location, floatValue);
    }

    protected final void setFloatVec2(final int location, final float[] arrayValue) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
    }


    protected final void setFloatVec3(final int location, final float[] arrayValue) {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected final void setFloatVec4(final int location, final float[] arrayValue) {
        GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    /**
     * Uploads arrayValue.length floats, e.g. 4 values fill elements 0 to 3 of a float array
     * uniform.
     */
    protected final void setFloatArray(final int location, final float[] arrayValue) {
        GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
    }

    protected final void setPoint(final int location, final PointF point) {
        float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;
        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    /**
     * Transpose is false, so matrices must be in column-major order.
     */
    protected final void setUniformMatrix3f(final int location, final float[] matrix) {
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    protected final void setUniformMatrix4f(final int location, final float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

}
