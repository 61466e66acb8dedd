/*
 * Applies the settings chosen in the Hitchcock dialog: it closes the dialog and stores duration,
 * end and zoom direction on the fragment. It then starts the fragment's timer runnable if it is
 * not already running. It also installs a chronometer tick listener that stops recording and the
 * timer once the run overshoots.
 */
package com.telnevia.android.camera

import android.os.SystemClock
import android.widget.Chronometer
import com.snail.commons.utils.Logger

internal class CameraFragmentHitchcockLambda(private val fragment: CameraFragment) : (Int, Int, Boolean) -> Unit {
    override fun invoke(duration: Int, end: Int, zoomIn: Boolean) {
        fragment.hitchcockDialog?.dismiss()

        fragment.hitchcockDuration = duration
        fragment.hitchcockEnd = end
        fragment.isHitchcockEndZoomIn = zoomIn

        //开启计时器
        if (!fragment.mIsHitchcockTimerRunning) {
            // The flag stops the runnable from being posted a second time while a run is already
            // active.
            fragment.mIsHitchcockTimerRunning = true
            fragment.mHandler.post(fragment.hitchcockTimerRunnable)
        }

        // Setting the listener replaces any listener from an earlier run, so only the latest
        // duration is checked.
        fragment.requireView().findViewById<Chronometer>(R.id.videoTimer).setOnChronometerTickListener {
            Logger.e("955955959616419", "it.base = ${it.base} duration = ${(duration + 2)}")
            //兜底措施：超过时长加2的容忍值仍未结束,则停止拍摄
            if ((SystemClock.elapsedRealtime() - it.base - 1) > duration + 2) {
                // With duration 10, this fires once elapsed time minus base minus 1 exceeds 12, in
                // the same units as elapsedRealtime.
                fragment.stopHichcockRecording()
                //关闭计时器
                if (fragment.mIsHitchcockTimerRunning) {
                    fragment.mIsHitchcockTimerRunning = false
                    fragment.mHandler.removeCallbacks(fragment.hitchcockTimerRunnable)
                }
            }
        }
    }

}
