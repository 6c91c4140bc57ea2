/*
 * Function object that returns UploadManager.getInstance() on every invoke; one shared instance is
 * exposed as a static field.
 */
package com.lorrenia.quasato.profile

import com.lorrenia.quasato.publish.upload.UploadManager

internal class UploadManagerProvider : () -> UploadManager {
    override fun invoke(): UploadManager = UploadManager.getInstance()

    companion object {
        @JvmField val instance = UploadManagerProvider()
    }
}
