/*
 * Handles MyTextureView errors: a fatal error finishes the host activity, and a recording error
 * hides the timer and shows a toast on the UI thread.
 */
package com.telnevia.android.camera

import com.telnevia.android.camera.gl.MyTextureView
import com.snail.commons.utils.ToastUtils

class CameraFragmentErrorCallback(private val fragment: CameraFragment) : MyTextureView.OnErrorCallback {
    override fun exitForError() {
        fragment.activity?.finish()
    }

    override fun onRecordingError(what: Int, extra: Int) {
        // Nothing runs if the fragment is no longer attached to an activity.
        fragment.activity?.runOnUiThread {
            fragment.setVisibleTimer(false)
            ToastUtils.showShort(fragment.getString(R.string.tv_recording_error))
        }
    }
}
