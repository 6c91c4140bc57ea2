/*
 * Turns player callbacks into analytics events, keeping one set of timings per opened media.
 * onOpen creates an Entry that records monotonic timestamps. onStarted, onStateChanged and
 * onProgress then fill in its preparation, buffered-percentage, blocking and buffering timings.
 * Each log method takes a snapshot of the entry through buildParams and sends it to EventLogger,
 * tagged with the current and source pages from StateManager. The open, stopped, finished and
 * page-finished events also request an asynchronous log upload.
 */
package com.lorrenia.quasato.player

import android.net.Uri
import android.os.SystemClock
import android.util.Log
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.utils.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 记录播放器各阶段的埋点日志
 *
 */
class PlaybackLogger : Playback.ErrorListener, Playback.StateListener, Playback.ReadyListener, Playback.CompletionListener, Playback.ProgressListener, Playback.VideoSizeListener {

    private val tag = "VirtualLogger"
    /**
     * Holds the timings for the current media; it is null until the first onOpen and is never
     * cleared afterwards.
     */
    private var entry: Entry? = null

    /**
     * Gates all android.util.Log output in this class; event logging runs whatever its value.
     */
    private var debug = false

    override fun onOpen(mp: Playback, uri: Uri, local: Boolean, params: Map<String, Any>) {
        // Any previous media is closed out with a player_finished event, built from its entry,
        // before a replacement is considered.
        if (entry != null)
            logFinished()
        val current = entry
        // A new Entry and a player_initiate event are made only when there was no entry, the URI
        // differs, or the source is local. Reopening the same remote URI keeps the old entry, so
        // its timings and prepared flag carry across the reopen.
        if (current == null || current.uri != uri || local) {
            entry = Entry(uri, params)
            logOpen()
        }
    }

    override fun onStarted(mp: Playback) {
        val local = entry
        // Logs player_prepared only once per entry; isPrepared's setter fixes preparedMs at that
        // moment, and durationMs is read from the player then. With no entry yet, the event is
        // still logged, with an empty parameter map.
        if (local == null || !local.isPrepared) {
            entry?.isPrepared = true
            entry?.durationMs = mp.getDuration()
            logPrepared()
        }
    }

    override fun onStateChanged(mp: Playback, parcent: Int) {
        // Passed to Entry's setter, which stops updating once a value of 100 or more has been
        // stored.
        entry?.bufferedPct = parcent
    }

    override fun onProgress(mp: Playback, progress: Int) {
        // Code 11 logs player_buffering before the block timer starts, so buffering_count in that
        // event counts only completed blocks. Code 12 closes the block and logs player_buffered
        // only if an earlier 11 opened one.
        when (progress) {
            11 -> {
                logBuffering(mp)
                entry?.startBlocking()
            }
            12 -> {
                if (entry?.endBlocking() == true)
                    logBuffered()
            }
        }
        // This second check runs for every code: 21 starts the buffering timer, and any other
        // code, including 11 and 12, ends it. For example, 21 at 10,000 ms followed by 11 at
        // 11,500 ms adds 1,500 to totalityMs and, since that is at least 1,000, logs
        // player_stopped.
        if (progress == 21) {
            entry?.startBuffering()
        } else if (entry?.endBuffering() == true)
            logStopped()
        if (debug) {
            Log.d(tag, "onStateChanged, ${Playback.stateName(progress)}")
        }
    }

    override fun onVideoSizeChanged(mp: Playback, width: Int, height: Int, degree: Int, ratio: Float) {
        if (debug)
            Log.d(tag, "onVideoChanged, width: $width, height: $height, degree: $degree, ratio: $ratio")
    }

    override fun onError(mp: Playback, ex: Throwable) {
        if (debug)
            Log.w(tag, "onError\n$entry", ex)
    }

    override fun onCompletion(mp: Playback) {
    }

    override fun onReady(mp: Playback) {
    }

    /**
     * Returns an empty map when there is no entry. entry.params is added last, so caller-supplied
     * keys such as url override the computed values of the same name.
     */
    private fun buildParams(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        entry?.also { entry ->
            map["url"] = entry.uri
            map["provider"] = NetworkUtils.getProvider(App.INSTANCE)
            // startedAt is the elapsedRealtime reading taken when the entry was created.
            map["uniquely_id"] = entry.startedAt
            map["prepared_ms"] = entry.preparedMs
            map["buffered_ms"] = entry.bufferedMs
            map["duration_ms"] = entry.durationMs
            map["totality_ms"] = entry.totalityMs
            map["buffered_pct"] = entry.bufferedPct
            map.putAll(entry.params)
        }
        return map
    }

    private fun logOpen() {
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "player_initiate", StateManager.getInstance().getSourcePage(), buildParams())
        LogManager.uploadLogAsync()
        if (debug) {
            Log.d(tag, "onOpen")
        }
        if (debug) {
            Log.v(tag, "onOpen\n$entry")
        }
    }

    private fun logPrepared() {
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "player_prepared", StateManager.getInstance().getSourcePage(), buildParams())
        if (debug) {
            Log.d(tag, "onPrepared")
        }
        if (debug) {
            Log.v(tag, "onPrepared\n$entry")
        }
    }

    private fun logBuffering(mp: Playback) {
        val map = buildParams()
        entry?.also { entry ->
            map["buffering_count"] = entry.bufferingCount
        }
        map["buffered_position"] = mp.getBufferedPosition()
        map["progress_position"] = mp.getCurrentPosition()
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "player_buffering", StateManager.getInstance().getSourcePage(), map)
        if (debug) {
            Log.d(tag, "onBuffering")
        }
        if (debug) {
            Log.v(tag, "onBuffering\n$entry")
        }
    }

    private fun logBuffered() {
        val map = buildParams()
        // lastBlockMs is the block that endBlocking just closed, and blockingMs is the sum of all
        // blocks for this entry.
        entry?.also { entry ->
            map["buffering_ms"] = entry.lastBlockMs
            map["blocking_ms"] = entry.blockingMs
            map["buffering_count"] = entry.bufferingCount
        }
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "player_buffered", StateManager.getInstance().getSourcePage(), map)
        if (debug) {
            Log.d(tag, "onBuffered")
        }
        if (debug) {
            Log.v(tag, "onBuffered\n$entry")
        }
    }

    private fun logStopped() {
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "player_stopped", StateManager.getInstance().getSourcePage(), buildParams())
        LogManager.uploadLogAsync()
        if (debug) {
            Log.d(tag, "onStopped")
        }
        if (debug) {
            Log.v(tag, "onStopped\n$entry")
        }
    }

    private fun logFinished() {
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "player_finished", StateManager.getInstance().getSourcePage(), buildParams())
        LogManager.uploadLogAsync()
        if (debug) {
            Log.d(tag, "onFinished")
        }
        if (debug) {
            Log.v(tag, "onFinished\n$entry")
        }
    }

    /**
     * Called through DispatchingPlayer.logPageFinished. It reads the current entry without
     * changing it, so a later onOpen still logs player_finished for the same entry.
     */
    fun logPageFinished() {
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "player_page_finished", StateManager.getInstance().getSourcePage(), buildParams())
        LogManager.uploadLogAsync()
        if (debug) {
            Log.d(tag, "logPlayerPageFinished")
        }
        if (debug) {
            Log.v(tag, "logPlayerPageFinished\n$entry")
        }
    }

    /**
     * Timing record for one opened media. Every duration is in milliseconds, taken from
     * SystemClock.elapsedRealtime either since startedAt or between paired start and end calls, so
     * changes to the wall clock do not affect it.
     */
    private class Entry(val uri: Uri, val params: Map<String, Any>) {
        val startedAt = SystemClock.elapsedRealtime()
        var preparedMs = 0L
            private set
        var bufferedMs = 0L
            private set
        var blockingMs = 0L
            private set
        var durationMs = 0L
        var totalityMs = 0L
            private set
        var bufferingCount = 0
            private set
        var lastBlockMs = 0L
            private set

        /**
         * Only the first assignment counts: while the field is false, preparedMs becomes the time
         * since startedAt and the flag takes the value. Once the flag is true, further sets are
         * ignored.
         */
        var isPrepared = false
            set(value) {
                if (!field) {
                    preparedMs = SystemClock.elapsedRealtime() - startedAt
                    field = value
                }
            }
        /**
         * The check is on the stored value. For example, with startedAt at 5,000, setting 40 at
         * 6,200 records bufferedMs 1,200. Setting 100 at 7,000 records 2,000 and freezes both
         * fields from then on.
         */
        var bufferedPct = 0
            set(value) {
                if (field < 100) {
                    bufferedMs = SystemClock.elapsedRealtime() - startedAt
                    field = value
                }
            }
        private var bufferStartAt: Long? = null

        fun startBuffering() {
            bufferStartAt = SystemClock.elapsedRealtime()
        }

        /**
         * Returns false when no start is pending. Otherwise it clears the start, adds the elapsed
         * time to totalityMs, and returns true only for spans of 1,000 ms or more; shorter spans
         * still count in the total.
         */
        fun endBuffering(): Boolean {
            val stamp = bufferStartAt
            if (stamp != null) {
                bufferStartAt = null
                val elapsed = SystemClock.elapsedRealtime() - stamp
                totalityMs += elapsed
                return elapsed >= 1000
            }
            return false
        }

        private var blockStartAt: Long? = null

        /**
         * Calling this again before endBlocking restarts the span from the later call.
         */
        fun startBlocking() {
            blockStartAt = SystemClock.elapsedRealtime()
        }

        /**
         * Each closed span increments bufferingCount and adds to blockingMs. An end with no
         * pending start changes nothing and returns false.
         */
        fun endBlocking(): Boolean {
            val stamp = blockStartAt
            if (stamp != null) {
                blockStartAt = null
                bufferingCount++
                lastBlockMs = SystemClock.elapsedRealtime() - stamp
                blockingMs += lastBlockMs
                return true
            }
            return false
        }

        override fun toString(): String {
            return """
            LoggerEntity(
                uri=$uri,
                prepared=$isPrepared,
                buffered=$bufferedPct,
                datumElapsed=${formatStamp(startedAt)},
                preparedMs=${formatDuration(preparedMs)},
                bufferedMs=${formatDuration(bufferedMs)},
                blockingMs=${formatDuration(blockingMs)},
                durationMs=${formatDuration(durationMs)},
                totalityMs=${formatDuration(totalityMs)})
            """.trimIndent()
        }

        companion object {
            private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA)
            /**
             * Converts an elapsedRealtime reading to wall-clock milliseconds by subtracting the
             * time passed since that reading from the current time.
             */
            private fun Long.elapsedToStamp(): Long {
                val timeElapsed = SystemClock.elapsedRealtime() - this
                return System.currentTimeMillis() - timeElapsed
            }

            private fun formatStamp(stamp: Long?): String {
                return if (stamp != null) timeFormat.format(stamp.elapsedToStamp()) else ""
            }

            /**
             * Splits the milliseconds into days, hours, minutes and seconds, dropping leading
             * units that are zero. For example, 3,723,456 gives millsec 456 and 3,723 seconds, so
             * second 3, minute 62, min 2 and hour 1, printed as 1:02:03.456; 850 gives 0.850.
             */
            private fun formatDuration(duration: Long): String {
                val millsec = duration % 1000L
                (duration / 1000L)
                    .let {
                        if (it == 0L) {
                            return String.format("0.%1\$03d", millsec)
                        }
                        val second = it % 60
                        val minute = it / 60
                        if (minute == 0L) {
                            return String.format("%2\$d.%1\$03d", millsec, second)
                        }
                        val min = minute % 60
                        val hour = minute / 60
                        if (hour == 0L) {
                            return String.format("%3\$d:%2\$02d.%1\$03d", millsec, second, min)
                        }
                        val hr = hour % 24
                        val day = hour / 24
                        if (day == 0L) {
                            return String.format("%4\$d:%3\$02d:%2\$02d.%1\$03d", millsec, second, min, hr)
                        }
                        return String.format("%5\$d %4\$02d:%3\$02d:%2\$02d.%1\$03d", millsec, second, min, hr, day)
                    }
            }
        }

    }
}
