/*
 * Wraps one MediaRecorder that records video from an input Surface, plus optional microphone
 * audio, into an MPEG-4 file. Callers run initRecorder, draw frames into the surface from
 * getRecorderSurface, then call startRecording and stopRecording. stopRecording always releases
 * the recorder, so each recording needs a fresh initRecorder. mIsRecording keeps repeated start or
 * stop calls from reaching the recorder. Start and stop failures go to errorListener with
 * ERROR_CODE_START or ERROR_CODE_STOP.
 */
package com.telnevia.android.camera.record

import android.content.Context
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.util.Log
import android.view.Surface
import com.snail.commons.utils.Logger
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.log10

class RecorderController(
    context: Context,
    private val errorListener: MediaRecorder.OnErrorListener? = null,
    private val infoListener: MediaRecorder.OnInfoListener? = null
) {
    companion object {
        private const val TAG = "RecorderController"
        const val ERROR_CODE_START = 1001
        const val ERROR_CODE_STOP = 1002
    }

    private var strPath: String? = null
    private var mediaRecorder: MediaRecorder? = null
    private var recorderSurface: Surface? = null

    private val mIsRecording = AtomicBoolean(false)

    var isRecorderSet: Boolean = false
        private set

    private val BASE = 1
    private val SPACE = 100
    var width: Int = 0
        private set
    var height: Int = 0
        private set

    /**
     * Held weakly so the recorder does not keep the caller's Context alive; if the Context has
     * been collected, stopRecording skips the media scan.
     */
    private val contextWeakReference = WeakReference<Context>(context)

    /**
     * Null before initRecorder and after any release. MediaRecorder only yields a surface after
     * prepare, so fetch it after a successful initRecorder.
     */
    fun getRecorderSurface(): Surface? {
        return if (mediaRecorder == null) null else mediaRecorder!!.surface
    }

    val isRecording: Boolean
        get() = mIsRecording.get()

    fun initRecorder(
        saveToFile: File,
        displayWidth: Int,
        displayHeight: Int,
        captureRate: Double = 30.0,
        fps: Int = 30,
        isAudio: Boolean = true,
        rotate: Int = 0
    ): Boolean {
        Log.d(
            TAG,
            "initRecorder (" + displayWidth + ", " + displayHeight + ") (" + captureRate + " " + fps + ") " + rotate
        )
        strPath = saveToFile.path
        mediaRecorder = MediaRecorder()
        // MediaRecorder needs this order: sources before setOutputFormat, then encoders and their
        // parameters, and prepare last. Any exception releases the recorder and returns false,
        // leaving isRecorderSet false.
        try {
            mediaRecorder!!.setOnInfoListener(infoListener)
            mediaRecorder!!.setOnErrorListener(errorListener)
            mediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            if (isAudio) {
                mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            }
            mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            if (isAudio) {
                mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                mediaRecorder!!.setAudioSamplingRate(48000)
                mediaRecorder!!.setAudioEncodingBitRate(120000)
            }
            mediaRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            mediaRecorder!!.setVideoEncodingBitRate(12000000)
            // A zero or negative fps falls back to 30.
            if (fps > 0) {
                mediaRecorder!!.setVideoFrameRate(fps)
            } else {
                mediaRecorder!!.setVideoFrameRate(30)
            }
            // A capture rate of 0.000001 or less, including 0 or a negative value, falls back to
            // 30.0.
            mediaRecorder!!.setCaptureRate(if (captureRate > 0.000001) captureRate else 30.0)
            mediaRecorder!!.setVideoSize(displayWidth, displayHeight)
            mediaRecorder!!.setOrientationHint(rotate)
            if (isAudio) {
                mediaRecorder!!.setAudioChannels(2)
            }
            mediaRecorder!!.setOutputFile(strPath)
            mediaRecorder!!.prepare()
            isRecorderSet = true
            width = displayWidth
            height = displayHeight
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            releaseRecorder()
        }
        return false
    }

    fun startRecording(): Boolean {
        // Without a prepared recorder, or while already recording, this returns false and leaves
        // the recorder untouched.
        if (mediaRecorder == null || mIsRecording.get()) {
            return false
        }
        var result = true
        try {
            mediaRecorder!!.start()
            mIsRecording.set(true)
            result = true
        } catch (e: IllegalStateException) {
            Logger.w(TAG, "startRecording failed", e)
            mIsRecording.set(false)
            result = false
            // The listener gets the recorder before it is released and cleared, so a retry needs
            // initRecorder again.
            errorListener?.onError(mediaRecorder, ERROR_CODE_START, 1)
            releaseRecorder()
        }

        return result
    }

    fun stopRecording(): Boolean {
        if (mediaRecorder == null || !mIsRecording.get()) {
            return false
        }

        var result = true

        try {
            mediaRecorder!!.stop()
            mIsRecording.set(false)
            result = true
            val path = strPath
            if (path != null) {
                val ctx = contextWeakReference.get()
                if (ctx != null) {
                    // Passes the finished file to the media scanner so it can show up in media
                    // queries.
                    MediaScannerConnection.scanFile(ctx, arrayOf(path), arrayOf("video/*"), null)
                }
            }
        } catch (e: RuntimeException) {
            Logger.w(TAG, "stopRecording failed", e)
            mIsRecording.set(false)
            result = false
            errorListener?.onError(mediaRecorder, ERROR_CODE_STOP, 0)

        } finally {
            // Released on both paths and the field is cleared, so a new initRecorder is needed
            // before the next recording.
            mediaRecorder!!.release()
            mediaRecorder = null
        }
        isRecorderSet = false
        mIsRecording.set(false)
        return result
    }

    /**
     * Returns 0 unless recording. maxAmplitude divided by BASE (1) gives the ratio, and the level
     * is 20·log10 of it. An amplitude of 1000 yields 60, and 1 or less yields 0.
     */
    fun updateMicStatus(): Int {
        if (mediaRecorder != null && mIsRecording.get()) {
            var ratio = 0.0
            try {
                ratio = mediaRecorder!!.maxAmplitude.toDouble() / BASE
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            val db = if (ratio > 1) (20 * log10(ratio)).toInt() else 0
            return db
        }
        return 0
    }

    fun releaseRecorder() {
        // getSurface can throw when the recorder is not prepared, and that case counts as no
        // surface.
        val inputSurface = try {
            getRecorderSurface()
        } catch (e: IllegalStateException) {
            null
        }
        inputSurface?.release()
        recorderSurface = null
        mediaRecorder?.release()
        mediaRecorder = null
        isRecorderSet = false
    }

}
