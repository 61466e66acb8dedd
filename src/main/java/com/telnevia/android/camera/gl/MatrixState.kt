/*
 * Holds one shared set of projection, view and model matrices and combines them into the MVP
 * matrix for drawing the preview. Set the model, view and projection before calling
 * getFinalMatrix.
 */
package com.telnevia.android.camera.gl

import android.opengl.Matrix

/**
 * 预览画面的投影、摄像机和模型矩阵
 */
object MatrixState {
    private val mProjMatrix = FloatArray(16)
    private val mVMatrix = FloatArray(16)
    private val currMatrix = FloatArray(16)
    private val mMVPMatrix = FloatArray(16)

    fun setInitStack() {
        Matrix.setIdentityM(currMatrix, 0)
    }

    fun setCamera(cx: Float, cy: Float, cz: Float, tx: Float, ty: Float, tz: Float, upx: Float, upy: Float, upz: Float) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz)
    }

    fun setOrthoFrustum(left: Float, right: Float, bottom: Float, top: Float, near: Float, far: Float) {
        Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far)
    }

    /**
     * projection * view * model
     */
    fun getFinalMatrix(): FloatArray {
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, currMatrix, 0)
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0)
        // The shared array itself is returned, so the next call overwrites what a caller still
        // holds.
        return mMVPMatrix
    }
}
