package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The lyrics of the song that a host sings: the live's last song notice, with whether the live
 * shows lyrics.
 */
class LiveLyricInfoResponse(
    @SerializedName("live_lyric_info") @JvmField var liveLyricInfo: LiveLyricNotifyBean? = null
)
