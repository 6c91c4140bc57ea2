package com.lorrenia.livelib.room.lyric

import com.lorrenia.livelib.bean.LiveLyricNotifyBean

/**
 * The live room's lyric state, shared by the room's lyric controller and its song monitor: the
 * host's song notices (the one to apply when the stream reaches it, and one waiting after it),
 * the play state that the room shows, and the offset between the stream's timestamps and the
 * song's progress.
 */
object LiveLyricState {

    /** 0 not playing, 1 playing, 2 paused: the state last applied. */
    var playState = 0
        private set

    /** 0 when the live shows no lyrics. */
    var lyricOpen = 1
        private set

    /** The stream timestamp at which the current notice applies. */
    var serverProgress = 0L
        private set

    /** The stream's timestamp less the song's progress, from the last notice that had both. */
    var difference = 0L
        private set

    var lastStreamPosition = 0L
        private set

    var serverSongId: String? = null
        private set

    var serverState = 0
        private set

    var lastServerSongId: String? = null
        private set

    var lastNotifyType = -1
        private set

    var lastServerTime = 0L
        private set

    /** The notice to apply (or last applied). */
    var currentNotify: LiveLyricNotifyBean? = null
        private set

    private var pendingNotify: LiveLyricNotifyBean? = null
    private var applied = false
    private var hasNext = false

    /** A notice that became current after the last one was applied, still to apply. */
    val nextNotify: LiveLyricNotifyBean?
        get() = if (hasNext) currentNotify else null

    /** The room was paused: a playing notice of the same song resumes the lyric. */
    val isResumeRequested: Boolean
        get() = playState == 2

    fun setLyricOpen(open: Int) {
        lyricOpen = open
    }

    fun updatePosition(mediaPts: Long, progress: Long) {
        difference = mediaPts - progress
    }

    fun updateStreamPosition(position: Long) {
        lastStreamPosition = position
    }

    /**
     * A new notice: it becomes the current one, or waits while the current one is not applied
     * yet (a later notice replaces a waiting one).
     */
    fun updateNotify(notify: LiveLyricNotifyBean) {
        lastNotifyType = notify.type
        lastServerSongId = notify.songId
        lastServerTime = notify.time
        serverSongId = notify.songId
        serverState = notify.type
        if (currentNotify == null || applied) {
            makeCurrent(notify)
        } else {
            pendingNotify = notify
        }
    }

    private fun makeCurrent(notify: LiveLyricNotifyBean) {
        currentNotify = notify
        serverProgress = notify.mediaPts ?: 0L
        applied = false
    }

    /** The current notice was applied in this state; a waiting notice becomes the next. */
    fun setPlayState(state: Int) {
        playState = state
        applied = true
        val pending = pendingNotify
        pendingNotify = null
        hasNext = pending != null
        if (pending != null) {
            makeCurrent(pending)
        }
    }

    fun reset() {
        playState = 0
        lyricOpen = 1
        serverProgress = 0L
        difference = 0L
        lastStreamPosition = 0L
        serverSongId = null
        serverState = 0
        lastServerSongId = null
        lastNotifyType = -1
        lastServerTime = 0L
        currentNotify = null
        pendingNotify = null
        applied = false
        hasNext = false
    }
}
