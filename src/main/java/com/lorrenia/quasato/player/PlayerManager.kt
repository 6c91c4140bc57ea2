package com.lorrenia.quasato.player

import java.io.File

/**
 * The shared player's manager as the settings page sees it: where the shared player keeps its
 * media cache.
 */
class PlayerManager private constructor() {
    fun getCacheDir(): File = playerInstance.cacheFile

    companion object {
        private val instance = PlayerManager()

        @JvmStatic
        fun getInstance(): PlayerManager = instance
    }
}
