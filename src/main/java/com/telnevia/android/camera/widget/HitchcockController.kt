/*
 * Runs a linear float animation from startValue to endValue over duration and passes each value to
 * the callback's onUpdate. Animation start maps to onRecordStart, and both normal end and
 * cancellation map to onRecordEnd. onError cancels the stored animator and does nothing if none
 * has started.
 */
package com.telnevia.android.camera.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

class HitchcockController(private val callBack: HitchcockCallback) {

    private var animator: ValueAnimator? = null

    interface HitchcockCallback {
        /**
         * 希区柯克录制进度更新时回调
         */
        fun onUpdate(curValue: Float)

        /**
         * 希区柯克录制开始
         */
        fun onRecordStart()

        /**
         * 希区柯克录制结束
         */
        fun onRecordEnd()
    }

    /**
     * 开始希区柯克录制
     */
    fun startHitchcockRecording(startValue: Float, endValue: Float, duration: Long) {
        val where = ValueAnimator.ofFloat(startValue, endValue)
        where.interpolator = LinearInterpolator()
        where.duration = duration
        where.addUpdateListener {
            // ofFloat makes animatedValue a Float.
            val curValue = it.animatedValue as Float
            callBack.onUpdate(curValue)
        }
        where.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                callBack.onRecordEnd()
            }

            override fun onAnimationCancel(animation: Animator?) {
                callBack.onRecordEnd()
            }

            override fun onAnimationStart(animation: Animator?) {
                callBack.onRecordStart()
            }
        })
        // Only the latest animator is kept, so onError cancels only that one.
        animator = where
        animator!!.start()
    }

    fun onError() {
        animator?.cancel()
    }
}
