/*
 * Turns frames drawn into an RGBA ImageReader surface into bitmaps and passes each one to the
 * callback. initReader must run before surface is used, and release closes the reader.
 */
package com.telnevia.android.camera.picture

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.util.Log
import android.view.Surface

class TakeFilterPictureController(private val callback: Callback? = null) {

    companion object {
        private val TAG = "TakeFilterPicture"
    }

    private var mImageReader: ImageReader? = null
    val surface: Surface?
        get() = mImageReader?.surface

    var width: Int = 0
        private set
    var height: Int = 0
        private set

    fun initReader(width: Int, height: Int, count: Int) {
        Log.d(TAG, "initReader $width, $height")
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, count)
        // A null handler makes the listener run on the looper of the thread that calls initReader,
        // so that thread must have one.
        mImageReader!!.setOnImageAvailableListener(mOnImageAvailableListener, null)
        this.width = width
        this.height = height
    }

    fun release() {
        mImageReader?.close()
    }

    private val mOnImageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        Log.d(TAG, "onImageAvailable")
        val image: Image = reader.acquireNextImage()
        val bitmap = ImageUtils.decodeImage(image)
        // The image is closed only after the callback returns, and the bitmap is not recycled
        // here, so the callback must free it.
        callback?.onTakePictureCompleted(bitmap)

        image.close()
    }

    interface Callback {
        fun onTakePictureCompleted(bitmap: Bitmap)
    }

}
