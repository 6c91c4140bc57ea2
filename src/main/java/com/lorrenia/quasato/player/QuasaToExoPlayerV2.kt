package com.lorrenia.quasato.player

import com.lorrenia.framework.App
import java.io.File

/**
 * The second exo player generation's files: its own cache folder beside the shared player's, so
 * the settings page counts (and clears) what it left behind.
 */
class QuasaToExoPlayerV2 private constructor() {
    fun getCacheDir(): File = File(App.INSTANCE.cacheDir, "exo_v2")

    companion object {
        private val instance = QuasaToExoPlayerV2()

        @JvmStatic
        fun instance(): QuasaToExoPlayerV2 = instance
    }
}
