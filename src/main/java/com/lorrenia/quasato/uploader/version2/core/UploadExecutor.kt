/*
 * Runs upload work on one shared thread pool.
 */
package com.lorrenia.quasato.uploader.version2.core

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object UploadExecutor {

    /**
     * With an unbounded queue, work beyond two busy threads waits in line instead of adding
     * threads.
     */
    private val pool: ThreadPoolExecutor = ThreadPoolExecutor(2, 5, 60, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())

    fun execute(runnable: Runnable) {
        pool.execute(runnable)
    }

}
