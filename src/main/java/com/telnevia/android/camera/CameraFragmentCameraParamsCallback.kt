/*
 * Formats focus, ISO and exposure readings into display strings and posts them to the fragment's
 * handler, so the list update runs on that handler's thread.
 */
package com.telnevia.android.camera

import java.util.Locale

internal class CameraFragmentCameraParamsCallback(private val fragment: CameraFragment) : (Float?, Int?, Long?) -> Unit {
    override fun invoke(mf: Float?, iso: Int?, exposure: Long?) {
        val resultMF = String.format(Locale.ENGLISH, "%.1f", mf)
        val resultISO = iso.toString()
        // Exposure is divided into one second of nanoseconds with integer division, so 8,333,333
        // becomes "1/120". Null or zero gives an empty string and avoids dividing by zero.
        val resultEXP = when {
            exposure == null || exposure == 0L -> ""
            else -> String.format(Locale.ENGLISH, "1/%d", 1000000000L / exposure)
        }
        fragment.myHandler?.post {
            fragment.cameraProController?.updateListData(resultMF, resultISO, resultEXP)
        }
    }

}
