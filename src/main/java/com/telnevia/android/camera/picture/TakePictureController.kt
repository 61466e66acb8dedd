/*
 * Captures one JPEG or a burst of JPEGs from an ImageReader, optionally applies a GL filter, then
 * rotates, mirrors, watermarks and saves the result. A HandlerThread started at construction
 * receives the frames. setImageCount, setFile and setTransform configure the shot, and initReader
 * creates the reader whose surface the camera fills. A single frame is decoded directly, while a
 * burst is pushed into HDRStitcher and merged when its last frame arrives. A non-standard filter
 * is first rendered offscreen through EGL into a TakeFilterPictureController reader, and every
 * path ends in transformFinalBitmap, which saves the file and fires the callback.
 */
package com.telnevia.android.camera.picture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.media.MediaScannerConnection
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import com.telnevia.android.camera.filter.FilterManager
import com.telnevia.android.camera.gl.CanvasRectangle
import com.telnevia.android.camera.gl.EglHelper
import com.telnevia.android.camera.gl.GLUtil
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.basic.util.getMMKV
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

class TakePictureController(context: Context, private val callback: Callback? = null) {

    companion object {
        private val TAG = "TakePictureController"
    }

    private val contextWeakReference: WeakReference<Context> = WeakReference<Context>(context)

    private var mImageReader: ImageReader? = null
    val surface: Surface?
        get() = mImageReader?.surface

    private var mBackgroundThread: HandlerThread? = null
    private var mBackgroundHandler: Handler? = null

    var width: Int = 0
        private set
    var height: Int = 0
        private set

    private var mFile: File? = null
    /**
     * Degrees passed to postRotate. A value of 0 together with flip false leaves the bitmap
     * untouched.
     */
    private var rotate: Int = 0
    private var flip: Boolean = false

    /**
     * Counts the JPEGs pushed into the current burst. Both initReader and each merge reset it to
     * 0.
     */
    private var imageIndex: Int = 0

    /**
     * 要拍摄的图片数量
     */
    private var imageCount: Int = 0

    init {
        startBackgroundThread()
    }

    fun initReader(width: Int, height: Int, count: Int) {
        Log.d(TAG, "initReader $width, $height")
        // count becomes the reader's maxImages, the most frames that may be held open at once.
        mImageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, count)
        mImageReader!!.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler)
        this.width = width
        this.height = height

        imageIndex = 0
    }

    fun setFile(file: File) {
        mFile = file
    }

    fun setTransform(rotate: Int, flip: Boolean) {
        this.rotate = rotate
        this.flip = flip
    }

    fun release() {
        // Posting, rather than closing directly, lets frames already queued on the thread finish
        // before the reader closes. quitSafely then lets the remaining messages run.
        mBackgroundHandler?.post(object : Runnable {
            override fun run() {
                mImageReader?.close()
                stopBackgroundThread()
            }
        })
    }

    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("HDR Image Thread")
        mBackgroundThread!!.start()
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)
    }

    private fun stopBackgroundThread() {
        mBackgroundThread?.let {
            it.quitSafely()
            try {
                // join is skipped on the thread being joined, since it would block on itself.
                if (Thread.currentThread() != it) {
                    it.join()
                }
                mBackgroundThread = null
                mBackgroundHandler = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    private val mOnImageAvailableListener = ImageReader.OnImageAvailableListener { reader ->

        val image: Image = reader.acquireNextImage()

        // A frame that arrives while no image count is set is dropped.
        if (imageCount <= 0) {
            image.close()
            return@OnImageAvailableListener
        }

        // A single shot bypasses HDRStitcher, and its image is closed as soon as the bytes are
        // copied.
        if (1 == imageCount) {
            val buffer: ByteBuffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            image.close()
            if (FilterManager.curFilterKey == "Standard") {
                transformFinalBitmap(bitmap)
            } else {
                addFilter(bitmap)
            }
            return@OnImageAvailableListener
        }

        // Example with imageCount 3: the first two frames are pushed and return at the check
        // below. The third raises imageIndex to 3 and triggers the merge.
        if (imageIndex < imageCount) {
            // 获取图片
            val buffer: ByteBuffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            HDRStitcher.pushJPEG(bytes, width, height)

            imageIndex++
        }

        image.close()

        if (imageIndex < imageCount) {
            return@OnImageAvailableListener
        }

        val mergedBitmap = HDRStitcher.getMergedBitmap(Bitmap.Config.ARGB_8888)
        if (FilterManager.curFilterKey == "Standard") {
            transformFinalBitmap(mergedBitmap)
        } else {
            addFilter(mergedBitmap)
        }
        // The reset lets the next frame start a new burst.
        imageIndex = 0
    }

    private fun addFilter(srcBitmap: Bitmap) {
        // lateinit lets the callback refer to the controller before the assignment completes. The
        // assignment finishes before any frame can arrive.
        lateinit var takeFilterPictureController: TakeFilterPictureController
        takeFilterPictureController =
            TakeFilterPictureController(object : TakeFilterPictureController.Callback {
                override fun onTakePictureCompleted(bitmap: Bitmap) {
                    // The filtered bitmap is saved by transformFinalBitmap, which fires the callback.
                    transformFinalBitmap(bitmap)
                    bitmap.recycle()
                    // The one-image reader has done its work.
                    takeFilterPictureController.release()
                }
            })

        // This runs on the background thread, so the filter reader's listener is bound to this
        // thread's looper and fires only after addFilter returns.
        takeFilterPictureController.initReader(srcBitmap.width, srcBitmap.height, 1)
        val mEGLHelper = EglHelper()
        mEGLHelper.createEglContext()
        mEGLHelper.createGL()
        takeFilterPictureController.surface?.let {
            // EGL renders into the reader's surface, so the swap below hands the filtered frame to
            // that reader.
            mEGLHelper.createSurface(it)
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glEnable(GLES20.GL_CULL_FACE)


        val canvasRectangle = CanvasRectangle(contextWeakReference.get())
        //构造一个过滤器
        val filter = FilterManager.generalFilter(FilterManager.curFilterKey)
        canvasRectangle.changeFilter(filter)
        //加载图形纹理
        val mTextureId = GLUtil.initTexture(srcBitmap)
        canvasRectangle.setGlTexture(mTextureId, false)

        val mModelMatrix = FloatArray(16)
        Matrix.setIdentityM(mModelMatrix, 0)

        //画面矩形区等比缩放
        canvasRectangle.changeSize(srcBitmap.width, srcBitmap.height)

        val mViewMatrix = FloatArray(16)
        //相机放在z轴正向向负向看
        Matrix.setLookAtM(
            mViewMatrix, 0,
            0f, 0f, 3f,
            0f, 0f, 0f,
            0f, 1f, 0f
        )
        // Near 1 and far 10 keep the z=0 plane, 3 units in front of the eye set above, inside the
        // clip range. The viewport below spans the whole bitmap, so the output matches the
        // reader's size.
        val mProjectMatrix = FloatArray(16)

        //正交投影
        Matrix.orthoM(
            mProjectMatrix, 0,
            -1f, 1f, -1f, 1f,
            1f, 10f
        )

        //设置显示视图
        GLES20.glViewport(0, 0, srcBitmap.width, srcBitmap.height)

        val mMVPMatrix = FloatArray(16)

        // projection * view
        Matrix.multiplyMM(
            mMVPMatrix,
            0,
            mProjectMatrix,
            0,
            mViewMatrix,
            0
        )

        //最终的矩阵变换
        canvasRectangle.setMvpMatrix(mMVPMatrix)

        //绘制自身
        canvasRectangle.drawSelf()

        // Publishes the rendered frame to the filter reader's queue.
        mEGLHelper.swap()

        // Teardown follows the swap right away, so the GL objects are gone before the filter
        // callback runs.
        canvasRectangle.onDestroy()
        mEGLHelper.destroySurface()
        mEGLHelper.destroyEglContext()
    }

    private fun transformFinalBitmap(bitmap: Bitmap) {
        var finalBitmap = bitmap
        // Example: rotate 90 with flip true rotates first, then mirrors horizontally, and the
        // result has its width and height swapped.
        if (rotate != 0 || flip) {
            val matrix = android.graphics.Matrix()
            if (rotate != 0) {
                matrix.postRotate(rotate.toFloat())
            }
            if (flip) {
                matrix.postScale(-1f, 1f)
            }
            finalBitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                false
            )
        }
        // The watermark is applied when the stored flag is true or absent.
        if (getMMKV().decodeBool("mmkv_water_flag", true)) {
            finalBitmap = FileUtils.addWaterMark(finalBitmap, FileUtils.getWaterText(contextWeakReference.get()))
        }
        ImageUtils.saveBitmapToFile(finalBitmap, mFile)

        contextWeakReference.get()?.let {
            MediaScannerConnection.scanFile(
                it, arrayOf(mFile?.absolutePath), arrayOf("image/*"), null
            )
        }
        // When neither a transform nor a watermark was applied, finalBitmap is the caller's
        // bitmap, so that bitmap is recycled here.
        finalBitmap?.recycle()

        // Fires once per saved picture, after the file is written and the scan is requested.
        callback?.onTakePictureCompleted()
    }

    /**
     * Must be set before frames arrive: 0 drops every frame, and 1 selects the single-shot path.
     */
    fun setImageCount(imageCount: Int) {
        this.imageCount = imageCount
    }

    /**
     * 拍照结果回调
     */
    interface Callback {
        fun onTakePictureCompleted()
    }
}
