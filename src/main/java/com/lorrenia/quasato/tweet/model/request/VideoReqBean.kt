/*
 * Describes one uploaded video in a tweet request. The constructor takes the video's own facts,
 * and the fields below stay empty until set, recording what the video was made with.
 */
package com.lorrenia.quasato.tweet.model.request

import com.google.gson.annotations.SerializedName

/**
 * An uploaded video of a new tweet, with the music, lyrics, stickers, props and template it was
 * made with.
 */
class VideoReqBean(
        @SerializedName("width") val width: Int,
        @SerializedName("height") val height: Int,
        @SerializedName("duration") val duration: Long,
        @SerializedName("url") val url: String?,
        @SerializedName("source") val source: String?,
        @SerializedName("cover_url") val coverUrl: String?
) {
    @SerializedName("bgm_sm_id")
    var bgmSMId: Long? = null

    @SerializedName("record_id")
    var recordId: Long? = null

    @SerializedName("bgm_start")
    var bgmStart: Long? = null

    @SerializedName("bgm_end")
    var bgmEnd: Long? = null

    /**
     * This is the only extra with a non-null default, so lyrics are sent as shown unless it is set
     * to false.
     */
    @SerializedName("lyric_show")
    var lyricShow: Boolean = true

    @SerializedName("stickers_text_list")
    var stickersTextList: List<String>? = null

    @SerializedName("props_ids")
    var propsIds: List<Int>? = null

    @SerializedName("tpl_id")
    var tplId: Long? = null
}
