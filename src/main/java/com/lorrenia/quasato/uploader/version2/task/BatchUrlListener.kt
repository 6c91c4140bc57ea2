/*
 * Callback given a batch of job ids; implementations may throw IOException.
 */
package com.lorrenia.quasato.uploader.version2.task

import java.io.IOException

interface BatchUrlListener {
    @Throws(IOException::class)
    fun onBatchUpdate(ids: List<Long>)
}
