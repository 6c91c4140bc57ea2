/*
 * Maps an upload type code to a URL creator: 1 gives CosUploadUrlFetcher, any other code gives
 * null.
 */
package com.lorrenia.quasato.uploader.version2

import com.lorrenia.quasato.uploader.version2.task.BatchUrlListener
import com.lorrenia.quasato.uploader.version2.cos.CosUploadUrlFetcher

object UploadCreatorFactory {

    fun createCreator(type: Int): BatchUrlListener? = when (type) {
        1 -> CosUploadUrlFetcher
        else -> null
    }
}
