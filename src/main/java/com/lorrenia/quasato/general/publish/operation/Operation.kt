/*
 * Describes one weighted step of a job. execute() returns its result, weight sets its share of
 * overall progress, and updateProgress stores progress and notifies the listener synchronously on
 * the calling thread.
 */
package com.lorrenia.quasato.general.publish.operation

import java.util.concurrent.Callable

/**
 * 任务执行的操作
 */
abstract class Operation<Result> : Callable<OperationResult<Result>> {

    companion object

    /**
     * 操作权重（用于表示总进度中的比例）
     */
    var weight = 0f
        set(value) {
            // Negative weights are rejected; zero is allowed and gives the operation no share of
            // job progress.
            if (value < 0) {
                throw IllegalArgumentException("weight must >= 0.0f, param weight=$value")
            }

            field = value
        }
    /**
     * 当前操作执行进度
     */
    var progress = 0f
        private set

    var listener: OperationListener? = null

    /**
     * 设置当前操作执行进度
     */
    protected fun updateProgress(progress: Float) {
        this.progress = progress
        listener?.onProgressChanged(this, progress)
    }

    /**
     * 执行当前操作
     */
    abstract fun execute(): OperationResult<Result>

    /**
     * 操作进度监听
     */
    interface OperationListener {
        fun onProgressChanged(operation: Operation<*>, progress: Float)
    }

}
