package com.lorrenia.live.module.gift.manager

import com.lorrenia.common.utils.StorageUtils
import com.lorrenia.framework.App

/**
 * The folder that gift (and profile) animations are downloaded to, and where one address's file
 * lies in it.
 */
class GiftResourceManager private constructor() {

    /** The folder, ending with a separator. */
    val resourceDir: String
        get() = StorageUtils.getDirPath(App.INSTANCE, "gift_anim")

    /** Where the file at url is kept: its last path part in [resourceDir]. */
    fun getFilePath(url: String): String = resourceDir + url.substringAfterLast('/').substringBefore('?')

    companion object {
        private val instance = GiftResourceManager()

        @JvmStatic
        fun getInstance(): GiftResourceManager = instance
    }
}
