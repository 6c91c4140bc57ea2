package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The song that a host sings now: its state (type: 0 not playing, 1 playing, 2 paused), the song,
 * how far it is (progress, ms), the stream's timestamp at that point (mediaPts), when the host
 * reported it (time) and whether the live shows lyrics (lyricOpen, 0 = no).
 */
class LiveLyricNotifyBean(
    @SerializedName("type") @JvmField var type: Int,
    @SerializedName("user_id") @JvmField var userId: String?,
    @SerializedName("time") @JvmField var time: Long,
    @SerializedName("song_id") @JvmField var songId: String? = null,
    @SerializedName("progress") @JvmField var progress: Long = 0L,
    @SerializedName("live_id") @JvmField var liveId: Long = 0L
) {
    @SerializedName("media_pts")
    @JvmField
    var mediaPts: Long? = null

    @SerializedName("lyric_open")
    @JvmField
    var lyricOpen: Int? = null

    @SerializedName("mixed_time")
    @JvmField
    var mixedTime: String? = null

    @SerializedName("last_record_duration")
    @JvmField
    var lastRecordDuration: Long = 0L

    /**
     * A notice that the stream carries (the player's track events): the song at the stream's
     * timestamp and its progress.
     */
    constructor(type: Int, songId: String?, mediaPts: Long, progress: Long, mixedTime: String?,
                lastRecordDuration: Long, liveId: Long, time: Long) :
            this(type, null, time, songId, progress, liveId) {
        this.mediaPts = mediaPts
        this.mixedTime = mixedTime
        this.lastRecordDuration = lastRecordDuration
    }

    override fun toString(): String =
        "LiveLyricNotifyBean(type=$type, songId=$songId, progress=$progress, mediaPts=$mediaPts, time=$time, lyricOpen=$lyricOpen)"
}
