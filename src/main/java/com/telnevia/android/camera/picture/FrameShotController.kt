/*
 * Saves one RGBA frame, drawn into an ImageReader surface, as a JPEG. setSize starts a
 * HandlerThread and creates a one-image reader whose listener runs on that thread; the caller then
 * draws into surface and sets mFile. The listener decodes the frame to a bitmap, writes it to
 * mFile with or without a watermark, asks the media scanner to index the file and then calls
 * release. release stops the thread and closes the reader, so each setSize call serves one saved
 * frame.
 */
package com.telnevia.android.camera.picture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.basic.util.getMMKV
import com.snail.commons.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

class FrameShotController(context: Context) {

    companion object {
        private const val TAG = "TakePictureController"
    }

    private val contextWeakReference: WeakReference<Context> = WeakReference<Context>(context)

    private var mImageReader: ImageReader? = null
    /**
     * Throws NullPointerException if read before setSize has created the reader.
     */
    val surface: Surface
        get() = mImageReader!!.surface

    /**
     * Only setSize initializes these, so calling release before setSize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBackgroundThread: HandlerThread
    private lateinit var mBackgroundHandler: Handler

    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var mFile: File? = null

    fun setSize(width: Int, height: Int) {
        startBackgroundThread()
        // maxImages is 1, so no further frame can be acquired until the listener closes the
        // current one.
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1)
        mImageReader!!.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler)
        this.width = width
        this.height = height
    }

    fun release() {
        stopBackgroundThread()
        mImageReader?.close()
    }

    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("Object tracking Thread")
        mBackgroundThread.start()
        mBackgroundHandler = Handler(mBackgroundThread.looper)
    }

    private fun stopBackgroundThread() {
        mBackgroundThread.quitSafely()
        try {
            if (Thread.currentThread() !== mBackgroundThread) mBackgroundThread.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private val mOnImageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        Logger.d(TAG, "onImageAvailable ")
        val image: Image = reader.acquireLatestImage()
        val mergedBitmap = ImageUtils.decodeImage(image)
        var out: FileOutputStream? = null
        // With mFile unset, nothing is written: the frame is only decoded and freed.
        mFile?.let { file ->
            try {
                out = FileOutputStream(mFile)
                // The watermark is added when the stored flag is true or has never been written.
                // That branch compresses at quality 100 and the other at 85.
                if (getMMKV().decodeBool("mmkv_water_flag", true)) {
                    FileUtils.addWaterMark(mergedBitmap, FileUtils.getWaterText(contextWeakReference.get()))
                        .compress(Bitmap.CompressFormat.JPEG, 100, out)
                } else {
                    mergedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
                }
                contextWeakReference.get()?.let {
                    MediaScannerConnection.scanFile(
                        contextWeakReference.get(), arrayOf(file.absolutePath), arrayOf("image/*"), null
                    )
                }
                Logger.d(TAG, "save take picture $file")
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                out?.let {
                    try {
                        it.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // This runs on the background thread itself, so stopBackgroundThread skips the
                    // join. It is reached only when the output stream was opened.
                    release()
                }
            }
        }
        mergedBitmap.recycle()
        image.close()
    }
}
