/*
 * Records a track-delay point through delayPathService and reacts to the result. On success it
 * takes the recorder view's current bitmap, rotated by 270 when larstDegree is 270 and unrotated
 * when it is 0, and adds it to the track-delay dialog. For any other angle no point image is
 * added. On failure it shows a toast.
 */
package com.telnevia.android.camera

import com.telnevia.android.camera.gl.MyTextureView
import com.telnevia.android.camera.utils.FileUtils
import com.snail.commons.utils.ToastUtils

internal class CameraFragmentTrackDelayRecordAction(private val fragment: CameraFragment) : () -> Unit {
    override fun invoke() {
        perform()
    }

    /**
     * The recorder view is looked up inside the callback, so the fragment must still have a view
     * when the result arrives.
     */
    private fun perform() {
        fragment.delayPathService?.recordPoint {
            if (it) {
                if (fragment.larstDegree == 270) {
                    val bitmap = FileUtils.rotateBitmap(fragment.requireView().findViewById<MyTextureView>(R.id.recorderView).bitmap, 270)
                    fragment.trackDelayDialog?.addPoint(bitmap)
                } else if (fragment.larstDegree == 0) {
                    fragment.trackDelayDialog?.addPoint(fragment.requireView().findViewById<MyTextureView>(R.id.recorderView).bitmap)
                }
            } else {
                ToastUtils.showShort(fragment.getString(R.string.tv_framing_failed))
            }
        }
    }

}
