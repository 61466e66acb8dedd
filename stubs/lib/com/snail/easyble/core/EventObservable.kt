// Stand-in for the easyble library's EventObservable (not served by any registry): calls a named
// method on every registered observer that has it, on the thread its @InvokeThread asks for (the
// main thread when it asks for none).
package com.snail.easyble.core

import android.os.Handler
import android.os.Looper
import com.snail.easyble.annotation.InvokeThread
import com.snail.easyble.annotation.RunOn
import java.util.concurrent.Executors

open class EventObservable {
    private val observers = ArrayList<Any>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun registerObserver(observer: Any) {
        synchronized(observers) { if (!observers.contains(observer)) observers.add(observer) }
    }

    fun unregisterObserver(observer: Any) {
        synchronized(observers) { observers.remove(observer) }
    }

    fun notifyAll(methodName: String, valueTypePairs: Array<ValueTypePair>) {
        val types = valueTypePairs.map { it.valueType }.toTypedArray()
        val args = valueTypePairs.map { it.value }.toTypedArray()
        for (observer in synchronized(observers) { ArrayList(observers) }) {
            val method = try {
                observer.javaClass.getMethod(methodName, *types)
            } catch (e: NoSuchMethodException) {
                continue
            }
            method.isAccessible = true
            val call = Runnable { method.invoke(observer, *args) }
            when (method.getAnnotation(InvokeThread::class.java)?.value ?: RunOn.MAIN) {
                RunOn.POSTING -> call.run()
                RunOn.BACKGROUND -> background.execute(call)
                RunOn.MAIN -> if (Looper.myLooper() == Looper.getMainLooper()) call.run() else mainHandler.post(call)
            }
        }
    }

    companion object {
        private val background = Executors.newSingleThreadExecutor()
    }
}
