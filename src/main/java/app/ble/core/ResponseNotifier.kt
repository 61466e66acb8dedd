/*
 * Keeps a weakly held list of ResponseListener objects and hands each ResponseEvent to the main
 * thread. Observers are added, removed and pruned under a lock on respEventObservers.
 * dispatchResponse takes a snapshot of live listeners before posting, so no lock is held while
 * listeners run.
 */
package app.ble.core

import android.os.Handler
import android.os.Looper

import app.ble.firmware.ResponseListener
import com.telnevia.ble.entity.ResponseEvent
import com.snail.easyble.core.EventObservable
import com.snail.easyble.core.ValueTypePair

import java.lang.ref.WeakReference

/**
 * 响应通知器
 * 管理响应事件的观察者并分发给主线程
 */
class ResponseNotifier : EventObservable() {

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val respEventObservers = ArrayList<WeakReference<ResponseListener>>()

    /**
     * 获取所有存活的观察者列表
     * 自动清理已被回收的观察者引用
     */
    private fun getAliveObservers(): List<ResponseListener> {
        val result = ArrayList<ResponseListener>()
        synchronized(respEventObservers) {
            val iterator = respEventObservers.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next().get()
                if (listener == null) {
                    iterator.remove()
                } else {
                    result.add(listener)
                }
            }
        }
        return result
    }

    /**
     * 清空所有观察者
     */
    fun clearObservers() {
        synchronized(respEventObservers) {
            respEventObservers.clear()
        }
    }

    /**
     * 添加响应观察者
     * 避免重复添加同一个观察者
     */
    fun addObserver(listener: ResponseListener) {
        synchronized(respEventObservers) {
            for (ref in respEventObservers) {
                // Equality uses ==, so equals decides duplicates; cleared references are skipped
                // here, not removed.
                if (ref.get() == listener) return
            }
            respEventObservers.add(WeakReference(listener))
        }
    }

    /**
     * 分发响应事件给所有观察者
     */
    fun dispatchResponse(event: ResponseEvent) {
        // All posts go to one main Looper in order, so ResponseEventTask runs before any
        // per-observer delivery of the same event.
        mainHandler.post(ResponseEventTask(this, event))
        for (observer in getAliveObservers()) {
            mainHandler.post(ResponseDeliveryTask(observer, this, event))
        }
    }

    /**
     * 移除响应观察者
     */
    fun removeObserver(listener: ResponseListener) {
        synchronized(respEventObservers) {
            val iterator = respEventObservers.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().get() == listener) {
                    iterator.remove()
                    // Stops at the first match, since addObserver keeps at most one entry per
                    // listener.
                    return
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun notifyObservers(notifier: ResponseNotifier, key: String, values: Array<ValueTypePair>) {
            notifier.notifyAll(key, values)
        }
    }
}
