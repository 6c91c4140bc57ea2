/*
 * Plays a single uri or a list of uris on one ExoPlayer whose media is read through a process-wide
 * SimpleCache. If the cache fails, reading falls back to the network. ExoPlayer's listener
 * callbacks become numeric codes through changeState, which stores each code as progress and then
 * notifies the state listener. The prepared flag decides which callbacks produce codes. Buffering
 * (11) is reported only until the first ready, and ready (12) once per open, playlist or error.
 * open and setPlaylist send 1 before preparing, and reset and stop send 0.
 */
package com.lorrenia.quasato.player.exo

import android.content.Context
import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.video.VideoSize
import com.lorrenia.quasato.player.BasePlayer
import java.io.File
import com.google.android.exoplayer2.MediaItem as ExoMediaItem
import com.google.android.exoplayer2.Player as ExoPlayerState

/**
 * The app's Player on ExoPlayer: plays one uri or a playlist, reading through a disk cache
 * ([cacheFile]) so that a replay does not download again. State codes (see Playback.stateName) go
 * to the state listener and, as the progress value, to the progress listener.
 */
class ExoActualPlayer(context: Context) : BasePlayer() {

    companion object {
        /**
         * 200 MiB, that is 209,715,200 bytes. Beyond this the evictor removes the least recently
         * used content.
         */
        private const val CACHE_BYTES = 200L * 1024 * 1024

        /** One SimpleCache per folder and process: every player shares this one. */
        @Volatile
        private var cache: SimpleCache? = null

        /**
         * Uses the application context, so any Context passed in maps to the same folder.
         */
        fun cacheDir(context: Context): File = File(context.applicationContext.cacheDir, "exo_media")

        @Synchronized
        fun cache(context: Context): SimpleCache {
            return cache ?: SimpleCache(
                cacheDir(context),
                LeastRecentlyUsedCacheEvictor(CACHE_BYTES),
                StandaloneDatabaseProvider(context.applicationContext)
            ).also { cache = it }
        }
    }

    private val appContext = context.applicationContext
    private val exo: ExoPlayer
    private var uri: Uri? = null
    private var prepared = false

    init {
        // DefaultDataSource handles local file and content uris and sends http(s) to the
        // DefaultHttpDataSource.
        val upstream = DefaultDataSource.Factory(appContext, DefaultHttpDataSource.Factory())
        val cached = CacheDataSource.Factory()
            .setCache(cache(appContext))
            .setUpstreamDataSourceFactory(upstream)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        exo = ExoPlayer.Builder(appContext)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cached))
            .build()
        exo.addListener(object : ExoPlayerState.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // Rebuffering after the first ready sends no code, which is why isBuffering
                    // asks ExoPlayer directly.
                    ExoPlayerState.STATE_BUFFERING -> if (!prepared) changeState(11)
                    // On the first ready it sends 12 and then notifyReady, followed by 21 if
                    // playWhenReady was already true (for example, autoPlay). Otherwise the code
                    // stays 12 until play changes playWhenReady.
                    ExoPlayerState.STATE_READY -> if (!prepared) {
                        prepared = true
                        changeState(12)
                        notifyReady()
                        if (exo.playWhenReady) changeState(21)
                    }
                    ExoPlayerState.STATE_ENDED -> {
                        changeState(31)
                        notifyCompletion()
                    }
                    ExoPlayerState.STATE_IDLE -> Unit
                }
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                // notifyStarted fires only on a change from not playing to playing.
                if (isPlaying != playing && playing) notifyStarted()
                isPlaying = playing
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Before ready, or after the end, play and pause send no code: for example, pause
                // after the end keeps 31.
                if (prepared && exo.playbackState != ExoPlayerState.STATE_ENDED) {
                    changeState(if (playWhenReady) 21 else 23)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Clearing prepared makes the next ready after a re-prepare send 12 again, and
                // play() re-prepares because ExoPlayer is idle after an error.
                prepared = false
                changeState(-1)
                notifyError(error)
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                notifySizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio)
            }
        })
    }

    private fun changeState(state: Int) {
        // progress is updated before listeners are notified, so a listener that reads it sees the
        // new code.
        progress = state
        notifyStateChanged(state)
    }

    override var surface: Surface? = null
        set(value) {
            field = value
            if (value != null) exo.setVideoSurface(value) else exo.clearVideoSurface()
        }

    override val cacheFile: File
        get() = cacheDir(appContext)

    override fun reset() {
        exo.stop()
        exo.clearMediaItems()
        // With no uri left, play() will not re-prepare the emptied player.
        uri = null
        prepared = false
        changeState(0)
    }

    override fun seekTo(position: Long) {
        exo.seekTo(position)
    }

    override fun open(uri: Uri, autoPlay: Boolean?, looping: Boolean, logParams: Map<String, Any>) {
        this.uri = uri
        prepared = false
        exo.repeatMode = if (looping) ExoPlayerState.REPEAT_MODE_ONE else ExoPlayerState.REPEAT_MODE_OFF
        // A null autoPlay keeps the current playWhenReady.
        autoPlay?.let { exo.playWhenReady = it }
        exo.setMediaItem(ExoMediaItem.fromUri(uri))
        changeState(1)
        notifyOpen(uri, looping, logParams)
        exo.prepare()
    }

    override fun setPlaylist(playlist: List<Uri>, startIndex: Long) {
        // An index outside the list leaves uri null. Playback starts at 0 ms of that item.
        uri = playlist.getOrNull(startIndex.toInt())
        prepared = false
        exo.setMediaItems(playlist.map { ExoMediaItem.fromUri(it) }, startIndex.toInt(), 0L)
        changeState(1)
        exo.prepare()
    }

    override fun getUri(): Uri? = uri

    override fun play() {
        // After stop or an error ExoPlayer is idle, so play prepares it again if a uri is set.
        if (exo.playbackState == ExoPlayerState.STATE_IDLE && uri != null) exo.prepare()
        if (exo.playbackState == ExoPlayerState.STATE_ENDED) {
            exo.seekTo(0)
            // When playWhenReady is already true, setting it again below fires no
            // onPlayWhenReadyChanged, so 21 is sent here after seeking back to the start.
            if (exo.playWhenReady && prepared) changeState(21)
        }
        exo.playWhenReady = true
    }

    override fun pause() {
        exo.playWhenReady = false
    }

    override fun stop() {
        exo.stop()
        prepared = false
        isPlaying = false
        changeState(0)
    }

    override fun prepare() {
        exo.prepare()
    }

    /**
     * An unknown duration is negative in ExoPlayer, so it is clamped to 0, and nothing is reported
     * before ready.
     */
    override fun getDuration(): Long = if (prepared) exo.duration.coerceAtLeast(0L) else 0L

    override fun getCurrentPosition(): Long = exo.currentPosition

    override fun getBufferedPosition(): Long = exo.bufferedPosition

    override fun isPrepared(): Boolean = prepared

    override fun isBuffering(): Boolean = exo.playbackState == ExoPlayerState.STATE_BUFFERING

    override fun isSeekable(): Boolean = prepared && exo.isCurrentMediaItemSeekable

    override fun onPlayingChanged(playing: Boolean) {
        // isPlaying mirrors ExoPlayer; the state codes are sent from the listener above.
    }

    override fun onMutedChanged(muted: Boolean) {
        // Muting sets the volume to 0 rather than pausing, so playback position keeps advancing.
        exo.volume = if (muted) 0f else 1f
    }
}
