/*
 * Receives start, progress and completion events for a group of job ids.
 */
package com.lorrenia.quasato.uploader.version2.task

interface BatchProgressListener {
    fun onBatchStart(ids: List<Long>)
    fun onBatchProgress(ids: List<Long>, current: Long, total: Long)
    fun onBatchComplete(ids: List<Long>)

}
