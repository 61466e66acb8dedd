/*
 * Turns zoom state reports into main-thread listener callbacks through one shared instance.
 * updateOriginalZoomState records type and speed, then starts a pooled worker that repeatedly
 * posts onZoomHandleComplete at a speed-dependent interval. The worker ends when reports stop for
 * 2 seconds, the type becomes 0, or stop is called.
 */
package com.telnevia.android.camera.entity

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.pow

class ZoomHandler private constructor() {
    @Synchronized
    fun addListener(listener: OnZoomChangeListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun removeListener(listener: OnZoomChangeListener) {
        listeners.remove(listener)
    }

    var baseNum1 = 1.6
    var baseNum2 = 1.3
    var baseUnit = 300
    
    fun stop() {
        running = false
    }
    /**
     * 原始的镜头缩放状态
     *
     * @param zoomType 0停止1放大2缩小
     * @param speed    0停止1缓慢2较慢3正常4较快5快速
     */
    fun updateOriginalZoomState(zoomType: Int, speed: Int) {
        this.zoomType = zoomType
        this.speed = speed
        // onZoom fires only when a nonzero type repeats from the previous report with nonzero
        // speed, so the first report of a type just updates state.
        if (lastType == zoomType && lastType != 0 && speed != 0) {
            handler.post {
                for (listener in listeners) {
                    listener.onZoom(zoomType == 1, speed != -1)
                }
            }
        }
        lastType = zoomType
        lastReceiveTime = System.currentTimeMillis()
        startHandleThread()
    }

    private fun startHandleThread() {
        // Checking and setting running under the lock lets concurrent reports start at most one
        // worker.
        synchronized(this) {
            if (running) {
                return
            }
            running = true
        }
        threadPool.execute {
            while (System.currentTimeMillis() - lastReceiveTime < 2000 && zoomType != 0 && running) {
                if (speed == -1 || speed == -1) {
                    break
                }
                // Zero speed is promoted to 1, giving a 187 ms interval instead of 300 ms.
                speed = if (speed == 0) 1 else speed
                if (zoomType != 0) {
                    handler.post {
                        for (listener in listeners) {
                            listener.onZoomHandleComplete(zoomType == 1)
                        }
                    }
                }
                try {
                    // The interval is baseUnit / baseNum1^(speed^baseNum2), truncated: speed 1
                    // gives 300/1.6 = 187 ms, and speed 3 gives about 300/7.1 = 42 ms, so higher
                    // speeds repeat faster.
                    Thread.sleep((baseUnit / baseNum1.pow(speed.toDouble().pow(baseNum2))).toLong())
                } catch (e: Exception ) {
                }
            }
            running = false
        }
    }

    interface OnZoomChangeListener {
        fun onZoom(zoomIn: Boolean, hasKnob: Boolean)
        fun onZoomHandleComplete(zoomIn: Boolean)
    }

    companion object {
        val instance: ZoomHandler
            get() = Holder.zoomHandler
    }

    private val threadPool: ExecutorService = Executors.newCachedThreadPool()
    private val listeners = ArrayList<OnZoomChangeListener>()
    private var zoomType = 0
    private var lastType = 0

    private var speed = 0
    private var lastReceiveTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    private object Holder {
        @Suppress("SpellCheckingInspection")
        val zoomHandler = ZoomHandler()
    }
}
