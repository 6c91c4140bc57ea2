/*
 * Deletes the whole animation extraction directory, swallowing any exception from the deletion.
 */
package com.lorrenia.live.widget.video

import com.lorrenia.framework.utils.FileUtils
import java.io.File

internal object ClearCacheRunnable : Runnable {
    override fun run() {
        try {
            FileUtils.deleteFile(File(MovieAnimView.animDir()))
        } catch (ignore: Exception) {
        }
    }
}
