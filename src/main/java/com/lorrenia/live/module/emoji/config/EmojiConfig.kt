package com.lorrenia.live.module.emoji.config

import com.lorrenia.framework.App
import java.io.File

/**
 * Where the rooms' emoji animations are kept on the device once downloaded.
 */
class EmojiConfig private constructor() {
    /** The folder of the emoji files, ending with a separator. */
    val definePath: String
        get() = File(App.INSTANCE.filesDir, "emoji").path + File.separator

    companion object {
        private val instance = EmojiConfig()

        @JvmStatic
        fun getInstance(): EmojiConfig = instance
    }
}
