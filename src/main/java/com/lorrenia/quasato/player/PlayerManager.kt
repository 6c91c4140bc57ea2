package com.lorrenia.quasato.player

import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.quasato.player.exo.ExoActualPlayer
import java.io.File

/**
 * The shared player's manager as the settings page sees it: where the shared player keeps its
 * media cache.
 */
class PlayerManager private constructor() {
    fun getCacheDir(): File = playerInstance.cacheFile

    /** The shared player's position, in milliseconds. */
    val position: Long
        get() = playerInstance.getCurrentPosition()

    fun setSurface(surface: Surface) {
        playerInstance.surface = surface
    }

    fun clearSurface(surface: Surface) = playerInstance.clearSurface(surface)

    private val preloader by lazy { CachePreloader(DefaultHttpDataSource.Factory(), ExoActualPlayer.cache(App.INSTANCE)) }

    /** Warms the shared player's cache with the start of each uri, [delayMs] after the call. */
    fun preload(uris: List<Uri>, delayMs: Int) {
        if (!CachePreloader.allowPreload || uris.isEmpty()) return
        ThreadUtils.postDelayed({ preloader.preload(uris.map { it.toString() }) }, delayMs.toLong())
    }

    companion object {
        private val instance = PlayerManager()

        @JvmStatic
        fun getInstance(): PlayerManager = instance
    }
}
