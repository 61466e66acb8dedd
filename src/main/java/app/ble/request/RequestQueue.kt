/*
 * Sends one BLE write at a time from a list kept in priority order, resends it on a timer, and
 * moves to the next one when it is given up. enqueue inserts by priority; if no worker is running,
 * it dispatches the head and starts one polling thread. That thread calls checkTimeout every 10 ms
 * while a task is in flight. scheduleNext is public and is also used by the timeout path: it drops
 * queued tasks that share the finished task's tag and sends the next head. Within this class, the
 * list and currentTask change only while the instance lock is held.
 */
package app.ble.request

import com.telnevia.ble.BleManager
import com.telnevia.ble.data.GimbalParam
import com.telnevia.ble.entity.ResponseEvent
import com.snail.easyble.core.Device
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 按优先级排队依次发送请求，并处理超时与重发
 * */
class RequestQueue : Runnable {

    /**
     * The holder object is initialised on first access to instance, so the single queue is created
     * lazily.
     */
    private object InstanceHolder {
        val instance = RequestQueue()
    }

    companion object {
        val instance: RequestQueue
            get() = InstanceHolder.instance

        /**
         * Fallback limits in milliseconds, used only when the configured request timeout is not
         * positive.
         */
        const val PROTOCOL2_TIMEOUT_MILLIS = 600
        const val DEFAULT_TIMEOUT_MILLIS = 3000
    }

    /**
     * The request in flight, which is no longer in taskQueue once dispatched. Null means nothing
     * is in flight, and the worker stops when it sees that.
     */
    var currentTask: BaseRequest? = null

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * True from the moment enqueue starts a worker until that worker exits.
     */
    @Volatile
    private var running: Boolean = false

    private val taskQueue = ArrayList<BaseRequest>()

    @Synchronized
    private fun checkTimeout() {
        val task = currentTask

        // A task without both timestamps has not been dispatched by scheduleNext, so there is
        // nothing to time yet.
        if (task == null || task.queuedAtMillis == 0L || task.lastSentMillis == 0L) {
            return
        }

        // Example: with the configured value at 0, a protocol type 2 device allows 600 ms in total
        // and any other type allows 3000 ms.
        val timeout = if (BleManager.instance.configuration.requestTimeoutMillis > 0) {
            BleManager.instance.configuration.requestTimeoutMillis

        } else {
            if (task.device.product.protocolType == 2) PROTOCOL2_TIMEOUT_MILLIS
            else DEFAULT_TIMEOUT_MILLIS
        }

        // 未超过总超时：重发间隔未到则继续等待，允许重发则重发
        if (System.currentTimeMillis() - task.queuedAtMillis <= timeout) {
            // Example: with a 3000 ms limit and a 500 ms resend interval, a task queued at 0 is
            // written again just after 500, 1000 and so on, and is given up after 3000. If
            // resendOnTimeout is false, the task is given up as soon as the first interval has
            // passed.
            if (System.currentTimeMillis() - task.lastSentMillis <= BleManager.instance.configuration.resendIntervalWhenTimeout) {
                return
            }
            if (task.resendOnTimeout) {
                // send refreshes lastSentMillis but not queuedAtMillis, so resends never extend
                // the total limit.
                task.send()
                return
            }
        }
        // 已超时或不允许重发：放弃该条指令，执行下一条
        notifyResponse(task)
        scheduleNext(false, null)
    }


    /**
     * Distinct tags added by addTag; scheduleNext removes the finished task's tag.
     */
    private val tags = ArrayList<String>()

    fun enqueue(request: BaseRequest?) {

        if (request == null) {
            return
        }
        // 先进去的默认是第一个去执行。
        synchronized(this) {
            // Inserts after the last element whose priority is at least the new one. This keeps
            // the list in descending priority with equal priorities in arrival order. Example:
            // adding a 3 to priorities 5, 3, 1 gives 5, 3, new 3, 1. A new 6, or any request added
            // to an empty list, goes to index 0.
            var index = -1

            for (i in taskQueue.indices) {
                if (taskQueue[i].priority >= request.priority) {
                    if (i < taskQueue.size - 1 && taskQueue[i + 1].priority < request.priority) {
                        index = i + 1
                        break
                    } else if (i == taskQueue.size - 1) {
                        index = i + 1
                    }
                }
            }
            if (index == -1) {
                taskQueue.add(0, request)
            } else if (index >= taskQueue.size) {
                taskQueue.add(request)
            } else {
                taskQueue.add(index, request)
            }
            // The first enqueue sends at once and starts a single polling worker; running makes
            // sure there is only one worker at a time. A worker that is still running with nothing
            // in flight (it stops on its next poll) would leave the request unsent, so it is sent here.
            if (!running) {
                // Set before the worker starts, under the lock, so a second enqueue cannot start
                // another worker.
                running = true
                scheduleNext(false, null)
                executor.execute(this)
            } else if (currentTask == null) {
                scheduleNext(false, null)
            }
        }
    }

    fun cancelForDevice(device: Device?) {
        synchronized(this) {
            val it = taskQueue.iterator()
            while (it.hasNext()) {
                val task = it.next()
                // Only queued tasks are removed; the task in flight stays and is still timed. A
                // null device clears the whole queue, and each removed task is reported through
                // notifyResponse.
                if (device == null || device == task.connection.device) {
                    it.remove()
                    notifyResponse(task)
                }
            }
        }
    }


    fun addTag(tag: String) {
        synchronized(this) {
            if (!tags.contains(tag)) {
                tags.add(tag)
            }
        }
    }

    /**
     * Reports a task dropped without an answer, with request type 1 for a set request, 2 for a
     * get, and false as the flag. Commands 0x4D, 0x4E and 0x4F, the values SysParamsRequester2
     * passes, also carry a GimbalParam built from the sub id.
     */
    private fun notifyResponse(task: BaseRequest) {
        val requestType = if (task.isSetRequest) 1 else 2
        if (task.command == 0x4D || task.command == 0x4F || task.command == 0x4E
            || task.command == 0x4D || task.command == 0x4F || task.command == 0x4E
        ) {
            // 增补创建参数对象信息
            BleManager.instance.observable.dispatchResponse(
                ResponseEvent(
                    task.device,
                    task.tag,
                    task.command,
                    requestType,
                    false,
                    GimbalParam(task.subId, 0)
                )
                    .setSubId(task.subId)
            )
        } else {
            BleManager.instance.observable.dispatchResponse(
                ResponseEvent(
                    task.device,
                    task.tag,
                    task.command,
                    requestType,
                    false
                )
            )
        }
    }

    fun scheduleNext(resend: Boolean, responseEvent: ResponseEvent?) {//responseEvent返回事件
        synchronized(this) {
            val last = currentTask
            if (taskQueue.isNotEmpty()) {
                // With resend false, every queued task carrying the finished task's tag is removed
                // and reported. Tags compare with ==, so a null tag matches another null tag.
                if (!resend && currentTask != null) {
                    val finishedTask = currentTask as BaseRequest
                    val it = taskQueue.iterator()
                    while (it.hasNext()) {
                        val task = it.next()

                        if (task.tag == finishedTask.tag) {
                            it.remove()

                            notifyResponse(task)
                        }
                    }
                    tags.remove(finishedTask.tag)
                }
                if (taskQueue.isEmpty()) {
                    currentTask = null
                    return
                }
                currentTask = taskQueue.removeAt(0)
                // A head equal to the previous task by BaseRequest.equals is not sent again. The
                // given event is dispatched for it, and the recursive call takes the next task.
                if (resend && currentTask == last) {
                    if (responseEvent != null) {
                        BleManager.instance.observable.dispatchResponse(responseEvent)
                    }
                    scheduleNext(true, responseEvent)
                    return
                }
                // markQueued runs before send, so checkTimeout always sees both timestamps set.
                currentTask!!.markQueued()
                currentTask!!.send()
            } else {
                currentTask = null
            }
        }
    }

    override fun run() {
        try {
            while (true) {
                if (currentTask == null) {
                    // Checked again under the lock. An enqueue that races with shutdown then
                    // either finds running still true and dispatches the request itself, or finds
                    // it false and starts a new worker.
                    synchronized(this) {
                        if (currentTask == null) {
                            running = false
                            break
                        }
                    }
                }

                checkTimeout()

                // Polls every 10 ms, which bounds how late a resend or a timeout can fire.
                Thread.sleep(10)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Reset on every exit, including an exception, so the next enqueue can start a new
            // worker.
            running = false
        }
    }


}
