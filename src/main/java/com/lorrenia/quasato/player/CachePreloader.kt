/*
 * Fills the ExoPlayer SimpleCache with the opening bytes of queued URLs, using up to three
 * low-priority daemon threads. preload puts URLs at the front of a shared queue, and ensureLoaders
 * starts threads and wakes them. Each thread takes URLs from the head under lock and waits while
 * the queue is empty or preloading is paused. Three thread-safe lists track queued, in-flight and
 * permanently failed URLs, so a URL is not loaded twice at once or retried after a range failure.
 */
package com.lorrenia.quasato.player

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSourceException
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.preferences.RemoteConfigManager
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ext.parseUriOrNull
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.player.exo.CacheUtil
import java.io.IOException
import java.util.Vector
import java.util.concurrent.CopyOnWriteArrayList

internal class CachePreloader(private val httpsSource: HttpDataSource.Factory,
                              private val simpleCache: SimpleCache) {
    companion object {
        val allowPreload: Boolean = RemoteConfigManager.config.getBoolean("player_cfg_allow_preload")
    }

    private val lock = Object()

    @Volatile
    private var running = true
    private val loaders = Vector<PreloadThread>()

    private val failedUrls = CopyOnWriteArrayList<String>()
    private val pendingUrls = CopyOnWriteArrayList<String>()
    private val loadingUrls = CopyOnWriteArrayList<String>()

    fun pause() {
        running = false
    }

    fun resume() {
        running = true
        ensureLoaders()
    }

    private fun isCached(url: String): Boolean {
        // A URL counts as cached when at least its first byte is stored under its cache key.
        val contains = simpleCache.getCachedLength(CacheUtil.getCacheKey(url.parseUriOrNull()), 0L, 1L) > 0
        return contains
    }

    fun preload(urls: List<String>) {
        // Given URLs move to the head in their given order, replacing earlier copies. Failed,
        // in-flight and already cached URLs are then dropped. The trim keeps indices 0 to 10, so
        // with 15 pending, 11 remain.
        pendingUrls.removeAll(urls)
        pendingUrls.addAll(0, urls)
        pendingUrls.removeAll(failedUrls)
        pendingUrls.removeAll(loadingUrls)
        pendingUrls.removeAll(pendingUrls.filter { isCached(it) })
        if (pendingUrls.size > 10) {
            pendingUrls.removeAll(pendingUrls.filterIndexed { idx, _ -> idx > 10 })
        }
        ensureLoaders()
    }

    private fun ensureLoaders() {
        synchronized(lock) {
            // Dead or interrupted loaders are removed first, so threads that stopped after idling
            // are replaced by new ones.
            loaders.removeAll { !it.isAlive || it.isInterrupted }
            if (running) {
                while (loaders.size < 3 && pendingUrls.size > 0) {
                    val preloader = PreloadThread()
                    preloader.start()
                    loaders.add(preloader)
                }
                // Wakes loaders blocked in wait so they recheck running and the queue.
                lock.notifyAll()
            }
        }
    }

    private inner class PreloadThread : Thread("ExoCacherLoader") {
        val threadName = String.format("${this.name}#%1\$08X", this.hashCode())

        init {
            this.isDaemon = true
            this.priority = Thread.MIN_PRIORITY + 2
        }

        override fun run() {

            if (AppPreferences.preloadTest) {
                ThreadUtils.runOnUiThread { showToast("playDemoApp##PlayerCache$threadName initiate") }
            }
            while (!isInterrupted) {

                val pos = RemoteConfigManager.config.getLong("player_cfg_preload_size")
                val url = try {
                    synchronized(lock) {
                        while (!running || pendingUrls.size == 0) {
                            val now = System.currentTimeMillis()
                            // If a whole five-minute wait passes, the thread interrupts itself and
                            // breaks out. removeAt on the still empty list then throws, the catch
                            // continues, and the isInterrupted check ends the thread.
                            lock.wait(5 * 60 * 1000L)
                            val end = System.currentTimeMillis()
                            // after five idle minutes the loader marks itself interrupted
                            if (end - now > 5 * 60 * 1000L) {
                                interrupt()
                                break
                            }
                        }
                        pendingUrls.removeAt(0)
                    }
                } catch (e: Exception) {
                    continue
                }

                // addIfAbsent claims the URL, so a second loader holding the same URL skips it.
                if (failedUrls.contains(url) || !loadingUrls.addIfAbsent(url)) continue
                val cacheKey = CacheUtil.getCacheKey(url.parseUriOrNull())
                // Only the first pos bytes, as set by remote config, are fetched. They are stored
                // under the same key that isCached checks.
                val dataSpec = DataSpec(Uri.parse(url), 0, pos, cacheKey)
                try {
                    CacheUtil.cache(
                        dataSpec,
                        simpleCache,
                        httpsSource.createDataSource(),
                        null
                    )
                } catch (e: HttpDataSource.InvalidResponseCodeException) {
                    (e.cause as? DataSourceException)?.let {
                        // Only a position-out-of-range cause marks a URL as failed. Later preload
                        // calls then drop it, and loaders skip it.
                        if (it.reason == DataSourceException.POSITION_OUT_OF_RANGE) {
                            failedUrls.add(url)
                        }
                    }
                    // Partial data for the key is discarded, so isCached does not count a broken
                    // download as cached.
                    CacheUtil.removeAllSpans(simpleCache, cacheKey);
                } catch (e: IOException) {
                    CacheUtil.removeAllSpans(simpleCache, cacheKey);
                } catch (e: Exception) {
                    // other failures leave the cache untouched
                } finally {
                    loadingUrls.remove(url)
                    if (AppPreferences.preloadTest) {
                        ThreadUtils.runOnUiThread { showToast("playDemoApp##PlayerCacheEnd preload url:$url") }
                    }
                }
            }
        }
    }
}
