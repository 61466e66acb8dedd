/*
 * Renders a camera preview through OpenGL ES on a texture view and sends each frame to several EGL
 * surfaces: the screen, a video recorder, an object tracker, a panorama stitcher and one-off frame
 * shots. Each camera frame is first drawn into an offscreen content framebuffer. Every active
 * output then samples that framebuffer's texture, so onDrawFrame fills it before drawing anything
 * else. Public methods set flags or controllers, then use queueEvent to create or destroy EGL
 * surfaces where the EGL context is current. They use post to come back for camera and recorder
 * calls. Stacked-picture and moving-light modes add a second framebuffer that holds an earlier
 * frame, which is blended with each new camera frame.
 */
package com.telnevia.android.camera.gl

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaRecorder
import android.opengl.GLES20
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import com.telnevia.android.camera.R
import com.telnevia.android.camera.camera.CameraController
import com.telnevia.android.camera.camera.CameraFBObject
import com.telnevia.android.camera.camera.ICameraController
import com.telnevia.android.camera.camera.VideoSize
import com.telnevia.android.camera.filter.GPUImageFilter
import com.telnevia.android.camera.filter.MovingLightFilter
import com.telnevia.android.camera.filter.StackPicturesFilter
import com.telnevia.android.camera.picture.FrameShotController
import com.telnevia.android.camera.picture.ObjectStrackController
import com.telnevia.android.camera.picture.PanoramaController
import com.telnevia.android.camera.picture.TakePictureController
import com.telnevia.android.camera.record.RecorderController
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.android.camera.widget.IPanoStitcher
import com.telnevia.basic.util.getMMKV
import java.io.File
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * Acts as its own Renderer and EGLBinder, so the base view calls back into it both for GL drawing
 * and with the EGL context, display, config and window surface it creates.
 */
class MyTextureView : RecorderTextureView, Renderer, EGLBinder {
    companion object

    /**
     * Created once in init and used by every camera operation here; outside code can read it but
     * cannot replace it.
     */
    var cameraController : CameraController? = null
        private set

    private var eglConfig : EGLConfig? = null
    private var eglDisplay : EGLDisplay? = null

    /**
     * Gates drawRecording in onDrawFrame; it is set only after the recorder has started and is
     * cleared before the recorder stops.
     */
    private var isRecording = false
    /**
     * True while the camera feeds the recorder directly through a high-speed session with no GL
     * drawing; stopRecord uses it to choose between reopening the camera and destroying an EGL
     * surface.
     */
    var isHighSpeedRecroding = false

    /**
     * Size of the offscreen content framebuffer; setCameraSize and stopRecord set it to the camera
     * size with width and height swapped, so a 1920x1080 camera gives 1080x1920 content.
     */
    private var contentWidth = 0
    private var contentHeight = 0
    private var cameraWidth = 0
    private var cameraHeight = 0
    private var videoWidth = 0
    private var videoHeight = 0
    private var pictureWidth = 0
    private var pictureHeight = 0
    private var panoWidth = 0
    private var panoHeight = 0

    /**
     * Three-state counter advanced in onTakePictureCompleted: 1 moves to 2, while 0 sets
     * isTakingPicture instead.
     */
    private var takingFastPicture = 0
    private var isTakingPicture = false
    private var isObjectTracking = false
    private var isPanoramaWorking = false

    var isStackPicWorking = false
    /**
     * Stays false until the first frame of a stacked-picture or moving-light session has been
     * drawn plainly and copied into previousFrameFBO; the stop methods reset it so the next
     * session starts over.
     */
    private var isStackPicFirstFrame = false

    var isMovingLightWorking = false

    /**
     * cameraFBObject holds the texture the camera writes into; content is the framebuffer that
     * every output reads from.
     */
    private var cameraFBObject : CameraFBObject? = null
    private var content : ContentFBObject? = null

    private var eglContext: EGLContext? = null
    private var windowEGLSurface: EGLSurface? = null
    /**
     * Extra EGL surfaces that share eglContext, one per output; each is null while its output is
     * inactive, and the draw methods skip null ones.
     */
    private var recordEGLSurface : EGLSurface? = null
    private var screenshotEGLSurface : EGLSurface? = null
    private var objectTrackEGLSurface : EGLSurface? = null

    private var mEgl: EGL10? = null
    private var texRect : CanvasRectangle? = null
    private var stackPictureRect : StackRectangle? = null
    /**
     * Holds an earlier frame for stacked-picture and moving-light blending;
     * generalStackPictureRect creates it and releaseStackPictureRect frees it.
     */
    private var previousFrameFBO : ContentFBObject? = null
    private lateinit var filter : GPUImageFilter
    private var mFullScreen: FullFrameRect? = null
    private var mRecorderController : RecorderController? = null
    private var mPictureController : TakePictureController? = null
    private var mObjectTrackController : ObjectStrackController? = null
    private var panoramaController : PanoramaController? = null
    /**
     * frame counts draws since lastFrame, which is the elapsedRealtime of the last fps log.
     */
    private var frame = 0
    private var lastFrame : Long = 0
    /**
     * Device rotation in degrees from the last start or capture call; 90 and 270 swap output width
     * and height, and the value is passed as the draw rotation for recording, panorama and frame
     * shots.
     */
    private var mRotate = 0

    /**
     * Set by onEglCreated and cleared by onDestroyEgl; resume and setCameraSize touch the camera
     * only while it is true.
     */
    private var eglCreated = false
    private var errorCallback : OnErrorCallback? = null

    /**
     * Returns the microphone level from updateMicStatus while recording, and 0 when not recording
     * or when no recorder exists.
     */
    fun getRecorderDB() : Int {
        return if (mRecorderController?.isRecording ?: false) {
            mRecorderController?.updateMicStatus() ?: 0
        } else {
            0
        }
    }

    val isRecordingVideo : Boolean
        get() = mRecorderController?.isRecording ?: false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs : AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * The binder and renderer are registered before the camera controller exists; the camera
     * itself is opened later from onSurfaceCreated, not here.
     */
    private fun init() {
        setEGLBinder(this)
        setRenderer(this)
        cameraController = CameraController(context)
    }

    fun bindCameraId(cameraId : String) : Boolean {
        return cameraController?.bindCameraId(cameraId) ?: false
    }

    /**
     * Only stored here; generalPanoramaSurface reads these values when startPanorama queues it.
     */
    fun setPanoSize(cameraPanoSize: Size) {
        panoHeight = cameraPanoSize.height
        panoWidth = cameraPanoSize.width
    }

    /**
     * The picture size feeds a new image reader, and the video size sets the camera texture and,
     * swapped, the content framebuffer. The old picture controller is released before the new
     * reader is built, and the new reader's surface reaches the camera controller before any
     * reopen.
     */
    fun setCameraSize(videoSize : VideoSize, pictureSize: Size) {
        pictureWidth = pictureSize.width
        pictureHeight = pictureSize.height
        cameraWidth = videoSize.width
        cameraHeight = videoSize.height
        contentWidth = videoSize.height
        contentHeight = videoSize.width
        mPictureController?.release()
        mPictureController = TakePictureController(context)
        mPictureController!!.initReader(pictureWidth, pictureHeight, 3)
        cameraController?.pictureSurface = mPictureController?.surface

        // If the GL side and the camera are already running, reopening rebuilds the framebuffers
        // at the new sizes; otherwise the next openCamera picks them up.
        if (eglCreated && cameraController?.isOpenedCamera == true) {
            reOpenCamera()
        }
    }

    fun pause() {
        Log.d(TAG, "pause")
        closeCamera()
    }

    fun resume() {
        Log.d(TAG, "resume")
        // Opening is skipped before EGL exists, because onSurfaceCreated posts openCamera itself
        // in that case.
        if (eglCreated && cameraController?.isOpenedCamera != true) {
            openCamera()
        }
    }

    /**
     * The filter is stored right away but applied in a queued block where texRect's GL objects can
     * be changed; changeFilter also reapplies the content size.
     */
    fun setChangeFilter(key: GPUImageFilter) {
        this.filter = key
        queueEvent { changeFilter() }
    }

    /**
     * Returns false only when the recorder cannot be prepared. Above 30 fps, with high-speed
     * support, the camera writes straight into the recorder surface; otherwise GL frames are drawn
     * into a recorder EGL surface.
     */
    fun startRecord(mOutputFile : File, captureRate : Double, fps : Int, rotate : Int, isAudio : Boolean) : Boolean {
        mRotate = rotate
        if (mRecorderController == null) {
            val callback = RecordCallback()
            mRecorderController = RecorderController(context, callback, callback)
        }

        val cameraFeature = cameraController?.cameraFeature
        isHighSpeedRecroding = if (captureRate > 30 && cameraFeature != null && cameraFeature.isSupportHighSpeedVideo) {
            true
        } else {
            false
        }
        if (isHighSpeedRecroding) {
            isHighSpeedRecroding = true
            // The rotation hint for the high-speed file is sensor orientation plus device
            // rotation, wrapped once: 90 + 270 = 360 becomes 0, while 90 + 90 stays 180.
            val sensorOrientation = cameraController?.cameraFeature?.mSensorOrientation ?: 0
            var finalRotation = sensorOrientation + rotate
            if (finalRotation >= 360) {
                finalRotation -= 360
            }
            if (!mRecorderController!!.initRecorder(
                    mOutputFile,
                    cameraWidth,
                    cameraHeight,
                    captureRate,
                    fps,
                    isAudio,
                    finalRotation
                )
            ) {
                return false
            }
            // The recorder surface is set before startHighSpeedRecord; the recorder itself starts
            // later, from onHighSpeedSessionCreated.
            cameraController?.recorderSurface = mRecorderController!!.getRecorderSurface()
            cameraController?.startHighSpeedRecord(Size(cameraWidth, cameraHeight), captureRate.toInt())
            return true
        } else {
            // At 90 or 270 the recorder gets content height by width, so a 1080x1920 content
            // buffer records at 1920x1080.
            if (mRotate == 90 || mRotate == 270) {
                if (!mRecorderController!!.initRecorder(
                        mOutputFile,
                        content!!.height,
                        content!!.width,
                        captureRate,
                        fps,
                        isAudio
                    )
                ) {
                    return false
                }
            } else {
                if (!mRecorderController!!.initRecorder(
                        mOutputFile,
                        content!!.width,
                        content!!.height,
                        captureRate,
                        fps,
                        isAudio
                    )
                ) {
                    return false
                }
            }
            // The EGL surface is made in a queued block where the context lives. Recording starts
            // on the view's thread, and only then is isRecording set, so drawRecording never draws
            // into a recorder that has not started. If surface creation returns null,
            // startRecording is not called.
            queueEvent {
                recordEGLSurface = EGLUtils.createEGLSurface(
                    mEgl!!,
                    eglDisplay,
                    eglConfig,
                    mRecorderController!!.getRecorderSurface()
                )
                if (recordEGLSurface != null) {
                    post {
                        mRecorderController?.startRecording()
                        isRecording = true
                    }
                }
            }

            // The camera controller is told at once, before the queued surface work runs.
            cameraController?.isRecording = true
            return true
        }
    }

    fun stopRecord() {
        // Content size goes back to the swapped camera size before either stop path runs.
        contentWidth = cameraHeight
        contentHeight = cameraWidth

        // A high-speed session ends by reopening the camera into a normal session; an
        // IllegalStateException from stopping is logged so the reopen still runs.
        if (isHighSpeedRecroding) {
            isHighSpeedRecroding = false
            try {
                mRecorderController?.stopRecording()
            } catch (e : IllegalStateException) {
                Log.w(TAG, "IllegalStateException", e)
            }
            reOpenCamera()
        } else {
            // isRecording is cleared first so onDrawFrame stops drawing before the recorder stops;
            // the recorder EGL surface is then destroyed in a queued block.
            isRecording = false
            try {
                mRecorderController?.stopRecording()
            } catch (e : IllegalStateException) {
                Log.w(TAG, "IllegalStateException", e)
            }
            queueEvent {
                if (recordEGLSurface != null) {
                    EGLUtils.destroySurface(mEgl!!, eglDisplay, recordEGLSurface)
                }
                recordEGLSurface = null
            }
        }
    }

    /**
     * Sets the output transform for the picture controller, then takes either a GL frame shot or a
     * camera capture.
     */
    fun takePicture(file: File, rotate: Int) {
        mRotate = rotate
        mPictureController?.setFile(file)
        val sensorOrientation = cameraController?.cameraFeature?.mSensorOrientation ?: 90
        val finalRotate = if (cameraController?.cameraFeature?.isFrontFace == true) {
            360 - rotate
        } else {
            rotate
        }
        // The rotation is the device rotation, mirrored to 360 minus it for the front camera, plus
        // sensor orientation, kept below 360. Front camera, rotate 0, sensor 270 gives 360 + 270 =
        // 630, stored as 270; back camera, rotate 90, sensor 90 gives 180.
        var finalRotation = finalRotate + sensorOrientation
        if (finalRotation >= 360 || finalRotation < 0) {
            finalRotation %= 360
        }
        mPictureController?.setTransform(finalRotation, cameraController?.cameraFeature?.isFrontFace ?: false)

        // While recording, the still comes from the GL content frame instead of a camera capture.
        // Otherwise HDR is used only when the stored setting is on and the camera supports it, and
        // the picture controller then expects 3 images instead of 1.
        if (mRecorderController?.isRecording == true) {
            takeFrameShot(file)
        } else {
            cameraController?.hdrMode = (getMMKV().decodeBool("mmkv_camera_hdr_enabled", false) && cameraController?.cameraFeature?.supportedHDR == true)
            cameraController?.takePicture()
            mPictureController?.setImageCount(if (cameraController?.hdrMode == true) 3 else 1)
        }
    }

    /**
     * The frame shot is sized like the content, swapped for 90 or 270. Drawing it and releasing
     * any stacked-picture objects happen in one queued block, so the stop methods capture and
     * clean up in a single step.
     */
    private fun takeFrameShot(file: File) {
        val controller = FrameShotController(context).apply {
            mFile = file
            if (mRotate == 90 || mRotate == 270) {
                setSize(contentHeight, contentWidth)
            } else {
                setSize(contentWidth, contentHeight)
            }
        }
        queueEvent {
            drawFrameShot(controller)
            releaseStackPictureRect()
        }
    }

    fun startObjectTracking(x : Int, y : Int, w : Int, h : Int, callBack: ObjectStrackController.CallBack) {
        // An existing controller is kept only while isUpdating() returns true; otherwise a new one
        // is built with the given callback.
        if (mObjectTrackController == null || mObjectTrackController?.isUpdating() == false) {
            mObjectTrackController = ObjectStrackController(context, callBack)
        }

        mObjectTrackController?.setTrackedRect(x, y, w, h)

        isObjectTracking = true
        // The tracking EGL surface is built in a queued block, because it needs the EGL context.
        queueEvent { generalObjectTrackSurface() }
    }

    fun stopObjectTracking() {
        // The flag is cleared first so drawTracking is no longer called before its surface is
        // destroyed in the queued block.
        isObjectTracking = false
        mObjectTrackController?.release()
        queueEvent { releaseObjectTrackSurface() }
    }

    /**
     * A new PanoramaController is made on each call; mRotate is set before generalPanoramaSurface
     * runs, because that method picks the surface orientation from it.
     */
    fun startPanorama(panoStitcher : IPanoStitcher, rotate: Int) {
        panoramaController = PanoramaController(panoStitcher)
        mRotate = rotate
        isPanoramaWorking = true
        queueEvent { generalPanoramaSurface() }
    }

    fun stopPanorama() {
        isPanoramaWorking = false
        panoramaController?.release()
        queueEvent { releasePanoramaSurface() }
    }

    fun setOnErrorCallback(callback: OnErrorCallback) {
        this.errorCallback = callback
    }

    /**
     * content is only allocated here; generalCameraSurface sizes its framebuffer later. A GL error
     * is reported, then shown as a toast on the view's thread before exitForError. Opening the
     * camera is posted last, so texRect and the matrix stack exist before openCamera queues
     * generalCameraSurface.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig) {
        Log.i(TAG, "onSurfaceCreated")
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glEnable (GLES20.GL_CULL_FACE)
        content = ContentFBObject()
        mFullScreen = FullFrameRect(Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D))
        val error = GLUtil.checkGlError("onSurfaceCreated Error")
        if (error != 0) {
            FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame",
                "onSurfaceCreated Error $error")
            post {
                FileUtils.showToast(context, resources.getString(R.string.str_err_gl))
                errorCallback?.exitForError()
            }

        }
        texRect = CanvasRectangle(context)
        MatrixState.setInitStack()
        post { openCamera() }
    }

    /**
     * The projection is a fixed square orthographic frustum that does not depend on the view size;
     * each draw sets its own viewport instead.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        val ratio = 1.0f
        MatrixState.setOrthoFrustum(-ratio, ratio, -1f, 1f, 1f, 10f)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Once more than 5 s have passed, it logs frames divided by elapsed milliseconds, so 150
        // frames over 5000 ms logs 0.03.
        val tempTime: Long = SystemClock.elapsedRealtime()
        val deltaTime = tempTime - lastFrame
        if (deltaTime > 5 * 1000) {
            Log.d(TAG, "fps "+ (frame.toFloat()/deltaTime))
            lastFrame = tempTime
            frame = 0
        }
        frame ++

        if (isMovingLightWorking) {
            if (!isStackPicFirstFrame) {
                drawContent()
                drawPreviousFBO()
                isStackPicFirstFrame = true
            } else {
                drawStackPictureContent()
                drawPreviousFBO()
            }

            var error = GLUtil.checkGlError("onDrawFrame draw fbo Error")
            if (error != 0) {
                FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame", "draw moving light content fbo Error $error")
            }
        } else if (isStackPicWorking) {
            if (!isStackPicFirstFrame) {
                drawContent()
                drawPreviousFBO()
                isStackPicFirstFrame = true
            } else {
                drawStackPictureContent()
            }

            var error = GLUtil.checkGlError("onDrawFrame draw fbo Error")
            if (error != 0) {
                FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame", "draw stack picture content fbo Error $error")
                // Only in this mode does a GL error also show a toast and exit; the other draw
                // errors are only reported.
                post {
                    FileUtils.showToast(context, resources.getString(R.string.str_err_gl))
                    errorCallback?.exitForError()
                }

            }
        } else {
            drawContent()

            var error = GLUtil.checkGlError("onDrawFrame draw fbo Error")
            if (error != 0) {
                FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame", "draw content fbo Error $error")
            }
        }

        // Every output from here on samples content.fboTexture, so each one must come after the
        // content draw above.
        drawPreviewSurface()
        var error = GLUtil.checkGlError("onDrawFrame draw screen Error")
        if (error != 0) {
            FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame", "draw screen Error $error")
        }

        if (isRecording) {
            drawRecording()
            error = GLUtil.checkGlError("draw recording Error")
            if (error != 0) {
                FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame", "draw recording Error $error")
            }
        }

        if (isObjectTracking) {
            drawTracking()
            error = GLUtil.checkGlError("onDrawFrame object tracking Error")
            if (error != 0) {
                FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame", "object tracking Error $error")
            }
        }

        if (isPanoramaWorking) {
            drawPanorama()
            error = GLUtil.checkGlError("onDrawFrame panorama Error")
            if (error != 0) {
                FileUtils.eventToMobclickAgent(Int::class.java.name, "E", "onDrawFrame", "panorama Error $error")
            }
        }
    }

    /**
     * Draws at the panorama controller's size with mRotate applied; it does nothing until
     * generalPanoramaSurface has created the surface.
     */
    private fun drawPanorama() {
        if (screenshotEGLSurface != null) {
            if (EGLUtils.makeCurrentSurface(mEgl!!, eglDisplay, eglContext, screenshotEGLSurface)) {
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
                GLES20.glViewport(0, 0, panoramaController!!.width, panoramaController!!.height)
                mFullScreen?.drawFrame(content!!.fboTexture, mRotate)
                EGLUtils.swapSurface(mEgl!!, eglDisplay, screenshotEGLSurface)
            }
        }
    }

    private fun drawTracking() {
        if (objectTrackEGLSurface != null) {
            if (EGLUtils.makeCurrentSurface(mEgl!!, eglDisplay, eglContext, objectTrackEGLSurface)) {
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
                // The 720 by DEF_HEIGHT viewport matches the size given to the tracker in
                // generalObjectTrackSurface, and no rotation is applied.
                GLES20.glViewport(0, 0, 720, ObjectStrackController.DEF_HEIGHT)
                mFullScreen?.drawFrame(content!!.fboTexture, 0)
                EGLUtils.swapSurface(mEgl!!, eglDisplay, objectTrackEGLSurface)
            }
        }
    }

    private fun drawContent() {
        // The window surface is made current only to bind the shared context, and drawing goes
        // into the content framebuffer. updateTexImage latches the newest camera frame before
        // texRect samples it.
        if(EGLUtils.makeCurrentSurface(mEgl!!, eglDisplay, eglContext, windowEGLSurface)) {
            content!!.bindCurrentFBO()
            GLES20.glViewport(0, 0, content!!.width, content!!.height)
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
            cameraFBObject?.updateTexImage()
            texRect?.setMvpMatrix(MatrixState.getFinalMatrix())
            texRect?.drawSelf()
        }
    }

    // Copies the current content frame into the previous-frame buffer
    private fun drawPreviousFBO() {
        // Runs right after drawContent or drawStackPictureContent and reuses their current context
        // and viewport. The rotation passed is 360 minus the sensor orientation: 270 for a
        // 90-degree sensor, and 360 when the feature is unknown.
        val content = previousFrameFBO
        if (content != null) {
            content.bindCurrentFBO()
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
            mFullScreen!!.drawFrame(this.content!!.fboTexture, 360 - (cameraController?.cameraFeature?.mSensorOrientation ?: 0))
        }
    }

    /**
     * Like drawContent, but it draws stackPictureRect, which samples both the camera texture and
     * previousFrameFBO; it does nothing until generalStackPictureRect has run.
     */
    private fun drawStackPictureContent() {
        val content = previousFrameFBO
        if (content != null) {
            if(EGLUtils.makeCurrentSurface(mEgl!!, eglDisplay, eglContext, windowEGLSurface)) {
                this.content!!.bindCurrentFBO()
                GLES20.glViewport(0, 0, this.content!!.width, this.content!!.height)
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
                cameraFBObject?.updateTexImage()
                stackPictureRect?.setPreviousFrame(content.fboTexture)
                stackPictureRect?.drawSelf()
            }
        }
    }

    /**
     * Frees the GL objects and closes the camera. An active recording is stopped through
     * stopRecord, and object tracking is ended.
     */
    override fun onSurfaceDestroyed(gl: GL10?) {
        Log.i(TAG, "onSurfaceDestroyed")
        cameraFBObject?.release()
        cameraFBObject = null
        cameraController?.closeCamera()
        texRect?.onDestroy()
        texRect = null
        mFullScreen?.release(true)
        mFullScreen = null

        if (isRecordingVideo) {
            stopRecord()
        }

        mObjectTrackController?.release()
        isObjectTracking = false

        content?.release()
    }

    override fun onEGLPreDrawFrame(
        egl: EGL10,
        eglContext: EGLContext,
        eglDisplay: EGLDisplay,
        eglConfig: EGLConfig
    ) {

    }

    override fun onEGLDrawFrame(
        egl: EGL10,
        eglContext: EGLContext,
        eglDisplay: EGLDisplay,
        eglConfig: EGLConfig
    ) {

    }

    /**
     * Stores the handles that every later makeCurrent and createEGLSurface call uses; eglSurface
     * is the window surface targeted by drawContent and drawPreviewSurface.
     */
    override fun onEglCreated(
        egl: EGL10,
        eglContext: EGLContext,
        eglDisplay: EGLDisplay,
        eglSurface: EGLSurface,
        eglConfig: EGLConfig
    ) {
        mEgl = egl
        this.eglContext = eglContext
        this.eglDisplay = eglDisplay
        this.eglConfig = eglConfig
        windowEGLSurface = eglSurface
        eglCreated = true
    }

    override fun onDestroyEgl() {
        // Once eglCreated is false, resume and setCameraSize no longer open or reopen the camera.
        eglContext = null
        eglDisplay = null
        eglConfig = null
        eglCreated = false
    }

    protected fun finalize() {
        cameraController = null
    }

    /**
     * Releases the old camera texture and the content framebuffer, then reallocates content at
     * contentWidth x contentHeight and builds the camera texture at cameraWidth x cameraHeight. It
     * returns false when content is null or initFBO fails, and openCamera then skips opening the
     * camera.
     */
    internal fun generalCameraSurface() : Boolean {
        cameraFBObject?.release()
        if (content == null || content?.fboTexture != -1) {
            content?.release()
        }
        if (content?.initFBO(contentWidth, contentHeight) == true) {
            cameraFBObject = CameraFBObject()
            cameraFBObject?.initCustomCanvasTexture(cameraWidth, cameraHeight)
            texRect?.setRightToLeft(cameraController?.cameraFeature?.isFrontFace ?: false)
            texRect?.setGlTexture(cameraFBObject!!.fboTexture, true)
            texRect?.changeSize(contentWidth, contentHeight)
            // The camera up vector follows the sensor orientation
            when (cameraController?.cameraFeature?.mSensorOrientation) {
                // A 90-degree sensor points the up vector along -x, 270 along +x and 180 along -y;
                // 0 and any other value use +y.
                0 -> {
                    MatrixState.setCamera(0f, 0f, 3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f)
                }
                90 -> {
                    MatrixState.setCamera(0f, 0f, 3f, 0f, 0f, 0f, -1f, 0.0f, 0.0f)
                }
                180 -> {
                    MatrixState.setCamera(0f, 0f, 3f, 0f, 0f, 0f, 0f, -1f, 0.0f)
                }
                270 -> {
                    MatrixState.setCamera(0f, 0f, 3f, 0f, 0f, 0f, 1f, 0f, 0.0f)
                }
                else -> {
                    MatrixState.setCamera(0f, 0f, 3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f)
                }

            }

            return true
        } else {
            return false
        }
    }
    
    /**
     * Surfaces are built first in a queued block. The camera opens on the view's thread only if
     * that step succeeded and the camera texture has a Surface to preview into.
     */
    private fun openCamera() {
        queueEvent {
            if (generalCameraSurface()) {
                post {
                    Log.d(TAG, "openCamera")
                    cameraFBObject?.mSurface?.let {
                        cameraController?.previewSurface = it
                        cameraController?.openCamera()
                    }
                }
            }
        }
    }
    
    /**
     * The reopen waits for closeCamera's completion callback, so the new session starts only after
     * the old one is closed, with framebuffers rebuilt at the current sizes.
     */
    private fun reOpenCamera() {
        cameraController?.closeCamera {
            openCamera()
        }
    }

    private fun closeCamera() {
        cameraController?.closeCamera()
    }

    private fun changeFilter() {
        texRect?.changeFilter(filter)
        texRect?.changeSize(contentWidth, contentHeight)
    }

    /**
     * Needs cameraFBObject to exist already, and needs the mode flag set first: isStackPicWorking
     * selects StackPicturesFilter, and anything else selects MovingLightFilter. The previous-frame
     * buffer matches the content size.
     */
    internal fun generalStackPictureRect() {
        previousFrameFBO = ContentFBObject()
        previousFrameFBO!!.initFBO(contentWidth, contentHeight)
        stackPictureRect = StackRectangle(context)
        stackPictureRect!!.setRightToLeft(cameraController?.cameraFeature?.isFrontFace == true)
        stackPictureRect!!.setGlTexture(cameraFBObject!!.fboTexture, true)
        stackPictureRect!!.setPreviousFrame(previousFrameFBO!!.fboTexture)
        if (isStackPicWorking) {
            stackPictureRect!!.changeFilter(StackPicturesFilter(resources))
        } else {
            stackPictureRect!!.changeFilter(MovingLightFilter(resources))
        }
        stackPictureRect!!.changeSize(contentWidth, contentHeight)
    }

    /**
     * Freeing and nulling both objects makes drawStackPictureContent skip drawing until they are
     * built again.
     */
    private fun releaseStackPictureRect() {
        previousFrameFBO?.release()
        stackPictureRect?.onDestroy()
        previousFrameFBO = null
        stackPictureRect = null
    }

    private fun drawPreviewSurface() {
        if(EGLUtils.makeCurrentSurface(mEgl!!, eglDisplay, eglContext, windowEGLSurface)) {
            // Framebuffer 0 is the window surface, so this is the only draw that reaches the
            // screen; the viewport uses the view's current size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glViewport(0, 0, width, height)
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)

            mFullScreen?.drawFrame(content!!.fboTexture, 0)

            EGLUtils.swapSurface(mEgl!!, eglDisplay, windowEGLSurface)
        }
    }

    private fun drawRecording() {
        if (recordEGLSurface != null) {
            if (EGLUtils.makeCurrentSurface(mEgl!!, eglDisplay, eglContext, recordEGLSurface)) {
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
                // The viewport follows the recorder's size and mRotate turns the frame, so at 90
                // degrees it fills the swapped recorder size set in startRecord.
                GLES20.glViewport(0, 0, mRecorderController!!.width, mRecorderController!!.height)
                mFullScreen?.drawFrame(content!!.fboTexture, mRotate)
                EGLUtils.swapSurface(mEgl!!, eglDisplay, recordEGLSurface)
            }
        }
    }

    private fun drawFrameShot(frameShotController: FrameShotController) {
        // Creates a one-off EGL surface on the frame-shot controller's Surface, draws and swaps a
        // single frame into it, then destroys it at once.
        val surface = EGLUtils.createEGLSurface(mEgl!!, eglDisplay,
            eglConfig, frameShotController.surface)
        if (surface != null) {
            if (EGLUtils.makeCurrentSurface(mEgl!!, eglDisplay, eglContext, surface)) {
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
                GLES20.glViewport(0, 0, frameShotController.width, frameShotController.height)
                mFullScreen!!.drawFrame(content!!.fboTexture, mRotate)
                EGLUtils.swapSurface(mEgl!!, eglDisplay, surface)
                EGLUtils.destroySurface(mEgl!!, eglDisplay, surface)
            }
        }
    }

    private fun generalObjectTrackSurface() {
        // Any previous tracking surface is destroyed before a new one is made, so repeated
        // startObjectTracking calls leave a single surface.
        releaseObjectTrackSurface()
        mObjectTrackController!!.setSize(720, ObjectStrackController.DEF_HEIGHT)
        objectTrackEGLSurface = EGLUtils.createEGLSurface(mEgl!!, eglDisplay,
            eglConfig, mObjectTrackController!!.surface)
    }

    private fun releaseObjectTrackSurface() {
        if (objectTrackEGLSurface != null) {
            EGLUtils.destroySurface(mEgl!!, eglDisplay, objectTrackEGLSurface)
            objectTrackEGLSurface = null
        }
    }

    private fun generalPanoramaSurface() {
        // At 90 or 270 the stitcher gets panoWidth by panoHeight; otherwise the two values are
        // swapped.
        if (mRotate == 90 || mRotate == 270) {
            panoramaController!!.setSize(panoWidth, panoHeight)
        } else {
            panoramaController!!.setSize(panoHeight, panoWidth)
        }
        screenshotEGLSurface = EGLUtils.createEGLSurface(mEgl!!, eglDisplay,
            eglConfig, panoramaController!!.surface)
    }

    private fun releasePanoramaSurface() {
        if (screenshotEGLSurface != null) {
            EGLUtils.destroySurface(mEgl!!, eglDisplay, screenshotEGLSurface)
            screenshotEGLSurface = null
        }
    }

    fun startStack() {
        // The flag is set before the queued block builds the rect, so generalStackPictureRect
        // picks the stacked-pictures filter.
        isStackPicWorking = true
        queueEvent { generalStackPictureRect() }
    }

    fun stopStack(file : File, rotate : Int) {
        // Clearing both flags sends onDrawFrame back to plain drawing; the frame shot then saves
        // the content frame and frees the stacked-picture objects.
        isStackPicWorking = false
        isStackPicFirstFrame = false
        mRotate = rotate
        takeFrameShot(file)
    }

    fun startMovingLight() {
        isMovingLightWorking = true
        queueEvent { generalStackPictureRect() }
    }

    fun stopMovingLight(file: File, rotate: Int) {
        isMovingLightWorking = false
        isStackPicFirstFrame = false
        mRotate = rotate
        takeFrameShot(file)
    }

    fun startMovingLightVideo(file: File, rotate: Int) {
        // Uses the same recorder setup as the GL path of startRecord, fixed at 30 fps with audio.
        // If preparing fails, the mode is turned off and nothing is queued.
        isMovingLightWorking = true
        mRotate = rotate
        if (mRecorderController == null) {
            val callback = RecordCallback()
            mRecorderController = RecorderController(context, callback, callback)
        }
        val prepared = if (mRotate == 90 || mRotate == 270) {
            mRecorderController!!.initRecorder(
                file,
                content!!.height,
                content!!.width,
                30.0,
                30,
                true
            )
        } else {
            mRecorderController!!.initRecorder(
                file,
                content!!.width,
                content!!.height,
                30.0,
                30,
                true
            )
        }
        if (!prepared) {
            isMovingLightWorking = false
            return
        }
        // The recorder surface and the blending objects are built in the queued block, and
        // recording starts back on the view's thread, which sets isRecording.
        queueEvent {
            recordEGLSurface = EGLUtils.createEGLSurface(mEgl!!, eglDisplay,
                eglConfig, mRecorderController!!.getRecorderSurface())
            generalStackPictureRect()
            post {
                mRecorderController?.startRecording()
                isRecording = true
            }
        }
        cameraController?.isRecording = true
    }

    fun stopMovingLightVideo() {
        isMovingLightWorking = false
        isStackPicFirstFrame = false
        // The flag is cleared and the recorder stops before the GL-thread cleanup, so onDrawFrame
        // stops drawing into the recorder surface first.
        isRecording = false
        try {
            mRecorderController?.stopRecording()
        } catch (e : IllegalStateException) {
            Log.w(TAG, "IllegalStateException", e)
        }
        // In the queued block the blending objects and the recorder surface are freed together.
        queueEvent {
            releaseStackPictureRect()
            if (recordEGLSurface != null) {
                EGLUtils.destroySurface(mEgl!!, eglDisplay, recordEGLSurface)
            }
            isRecording = false
            recordEGLSurface = null
        }
    }

    /**
     * Registers the camera callbacks each time the texture becomes available: a high-speed session
     * starts the recorder prepared in startRecord, open or session errors show a toast and exit,
     * and each captured frame requests a render.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Log.i(TAG, "onSurfaceTextureAvailable $width, $height")
        super.onSurfaceTextureAvailable(surface, width, height)
        cameraController?.setCameraControllerCallback(object : ICameraController.CameraControllerCallback {
            override fun onHighSpeedSessionCreated() {
                mRecorderController?.startRecording()
            }

            override fun onCameraOpenError() {
                FileUtils.showToast(context, resources.getString(R.string.str_err_opencamera))
                errorCallback?.exitForError()
            }

            override fun onCameraSessionError() {
                FileUtils.showToast(context, resources.getString(R.string.str_err_opencamera))
                errorCallback?.exitForError()
            }

            override fun onTakePictureCompleted() {
                // Moves takingFastPicture from 1 to 2; in state 0 it sets isTakingPicture instead,
                // and state 2 is left unchanged.
                if (takingFastPicture == 1) {
                    takingFastPicture = 2
                } else if (takingFastPicture == 0) {
                    isTakingPicture = true
                }
            }

            override fun onCaptureFrame() {
                requestRender()
            }

        })
        cameraController?.setTextureWH(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The base class tears down first; then the camera controller exits and the picture reader
        // is released.
        val destroyed = super.onSurfaceTextureDestroyed(surface)
        Log.i(TAG, "onSurfaceTextureDestroyed $width, $height")
        cameraController?.exit()
        mPictureController?.release()
        return destroyed
    }

    interface OnErrorCallback {
        fun onRecordingError(what : Int, extra : Int)
        fun exitForError()
    }

    private inner class RecordCallback : MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
        /**
         * A recorder error stops recording, passes what and extra to errorCallback, then reopens
         * the camera.
         */
        override fun onError(mr: MediaRecorder, what: Int, extra: Int) {
            stopRecord()
            errorCallback?.onRecordingError(what, extra)
            reOpenCamera()
        }

        override fun onInfo(mr: MediaRecorder, what: Int, extra: Int) {

        }
    }
}
