/*
 * Restores the given view to full opacity when run.
 */
package com.telnevia.android.camera

import android.view.View

internal class CameraFragmentSetCameraAlphaRunnable(private val view: View) : Runnable {
    override fun run() {
        view.alpha = 1f
    }

}
