/*
 * Runs an ordered list of operations on whatever thread calls run(), tracking a numeric state and
 * a weighted progress. It reports each stage to registered listeners by posting messages to a
 * handler on the main looper, so listener callbacks run on the main thread. execute() drives the
 * sequence: start, optional progress, then success, error or cancel. run() calls onJobFinished()
 * afterwards on every path. The state codes double as message codes: 1 start, 2 progress, 3
 * success, 4 error, 5 cancel.
 */
package com.lorrenia.quasato.general.publish.job

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.general.publish.JobException
import com.lorrenia.quasato.general.publish.operation.Operation
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * 任务
 */
abstract class BaseJob : Runnable {

    companion object {

        private val jobIdCounter = AtomicInteger(0)

    }

    /**
     * Taken from a process-wide atomic counter when the instance is constructed, so ids start at 1
     * and differ across threads; it travels as arg1 in every message.
     */
    val jobId = jobIdCounter.incrementAndGet()

    /**
     * 任务状态：0 等待，1 开始，2 执行中，3 成功，4 出错，5 取消
     */
    @Volatile
    var state = 0
        private set

    @Volatile
    var progress = 0f
        private set

    /**
     * 任务尚未结束（等待、开始或执行中）
     */
    val isUnfinished: Boolean
        get() = state == 0 || state == 1 || state == 2

    /**
     * Created lazily by addOperation; null and empty both make execute() report error code 1.
     */
    private var operations: MutableList<Operation<*>>? = null

    /**
     * Checked before the first operation, before each later one, and after the loop; an operation
     * already running is not interrupted by it.
     */
    @Volatile
    private var cancelled: Boolean = false

    /**
     * Copy-on-write so the main-thread handler can iterate while another thread adds a listener.
     */
    private val listeners = CopyOnWriteArrayList<JobListener>()

    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever
     * thread runs the job.
     */
    private val handler = JobHandler(Looper.getMainLooper())

    /**
     * 任务线程执行的方法
     */
    override fun run() {
        // Any throwable escaping execute(), including one thrown by an operation, becomes error
        // code 0 with the cause attached.
        try {
            execute()
        } catch (e: Throwable) {
            notifyError(JobException(0, "job interrupted", e))
        } finally {
            // Runs on the job thread, possibly before listeners receive the final message, since
            // messages are posted asynchronously.
            onJobFinished()
        }
    }

    private fun execute() {
        notifyJobStart()
        if (cancelled) {
            notifyCancelled()
            return
        }

        var hasExecuted = false
        var result: Any? = null
        var exception: JobException? = null

        if (operations.isNullOrEmpty()) {
            notifyError(JobException(1, "job ops empty"))
            return
        } else {
            operations!!.let { listOp ->
                val size = listOp.size
                // Operations run in insertion order; a failure stops the loop, and only the last
                // operation's result is kept, so with three operations success carries the third
                // one's result.
                for (i in 0 until size){
                    if (cancelled) break
                    val op = listOp[i]
                    val opResult = op.execute()
                    if (opResult.failed) {
                        // May be null if an operation marks itself failed without setting an
                        // error; listeners then get onError with null.
                        exception = opResult.error
                        break
                    } else if (i == size - 1){
                        hasExecuted = true
                        result = opResult.result
                    }
                }
            }
        }

        // Cancellation wins even when every operation succeeded, because it is checked before the
        // success branch.
        if (cancelled) {
            notifyCancelled()
            return
        }

        if (hasExecuted) {
            notifySuccess(result)
        } else {
            notifyError(exception)
        }
    }

    /**
     * 添加任务操作
     */
    @Synchronized
    fun addOperation(op: Operation<*>) {
        // Synchronized on the job, like updateProgress and sumWeights, which iterate the same
        // list.
        if (operations == null) {
            operations = ArrayList()
        }
        operations?.add(op)
    }

    /**
     * 添加job监听
     */
    fun addListener(listener: JobListener) {
        // The contains check keeps one listener from being called twice per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    private inner class JobHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val jobId = msg.arg1
                    for (listener in listeners) {
                        listener.onStart(jobId)
                    }
                }
                2 -> {
                    val jobId = msg.arg1
                    // updateProgress stores a Float in obj, so this cast matches what was sent.
                    val progress = msg.obj as Float
                    for (listener in listeners) {
                        listener.onProgress(jobId, progress)
                    }
                }
                3 -> {
                    val jobId = msg.arg1
                    val result = msg.obj
                    for (listener in listeners) {
                        listener.onSuccess(jobId, result)
                    }
                }
                4 -> {
                    val jobId = msg.arg1
                    val exception = msg.obj as Throwable?
                    for (listener in listeners) {
                        listener.onError(jobId, exception)
                    }
                }
                5 -> {
                    val jobId = msg.arg1
                    for (listener in listeners) {
                        listener.onCancel(jobId)
                    }
                }
            }
        }
    }

    /**
     * 任务开始
     */
    private fun notifyJobStart() {
        state = 1
        progress = 0f
        val msg = Message.obtain()
        msg.what = 1
        msg.arg1 = jobId
        handler.sendMessage(msg)
        Log.d("BaseJob", "notifyJobStart jobId: $jobId")
    }

    /**
     * 任务执行中
     */
    @Synchronized
    protected fun updateProgress() {
        // Marks the job as running even when the computation below returns early.
        state = 2
        val totalWeight = sumWeights()
        // A zero total (no operations, or all weights zero) returns before sending anything and
        // avoids dividing by zero.
        if (totalWeight <= 0) return

        var progress = 0f
        // Each operation adds its share of total weight times its own progress: weights 1 and 3
        // with progress 1.0 and 0.5 give 0.25 + 0.375 = 0.625.
        operations?.forEach { op ->
            progress += op.weight / totalWeight * 1.0f * op.progress
        }

        // Unchanged values are not sent again.
        if (this.progress == progress) return
        this.progress = progress

        // Drops any progress message still queued for this job, so the main thread delivers only
        // the newest value.
        if (handler.hasMessages(2)) {
            handler.removeMessages(2)
        }

        val msg = Message.obtain()
        msg.what = 2
        msg.arg1 = jobId
        msg.obj = progress
        handler.sendMessage(msg)
        Log.d("BaseJob", "notifyJobProgress jobId: $jobId progress: $progress")
    }

    @Synchronized
    private fun sumWeights(): Float {
        var sum = 0f
        operations?.forEach { op ->
            sum += op.weight
        }
        return sum
    }

    /**
     * 任务成功
     */
    @Synchronized
    protected fun notifySuccess(result: Any?) {
        state = 3
        // Progress is set to 1 without a progress message; listeners learn of completion only
        // through onSuccess.
        progress = 1.0f
        val msg = Message.obtain()
        msg.what = 3
        msg.arg1 = jobId
        msg.obj = result
        handler.sendMessage(msg)
        Log.d("BaseJob", "notifyJobSuccess jobId: $jobId")
    }

    /**
     * 任务出错
     */
    @Synchronized
    protected fun notifyError(exception: Throwable?) {
        // Progress is left at its last value.
        state = 4
        val msg = Message.obtain()
        msg.what = 4
        msg.arg1 = jobId
        msg.obj = exception
        handler.sendMessage(msg)
        Log.e("BaseJob", "notifyJobError jobId: $jobId", exception)
    }

    /**
     * 任务取消
     */
    @Synchronized
    protected fun notifyCancelled() {
        state = 5
        val msg = Message.obtain()
        msg.what = 5
        msg.arg1 = jobId
        handler.sendMessage(msg)
    }

    /**
     * 当前任务结束后调用
     */
    protected abstract fun onJobFinished()

}
