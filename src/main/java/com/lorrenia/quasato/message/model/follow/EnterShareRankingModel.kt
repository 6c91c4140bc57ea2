/*
 * Builds the follow notice that a recording has entered the most-shared ranking, showing the
 * recording name, a formatted rank and a time. convertFromMessageBean copies the rank, the song
 * name and the redirect URL from the bean after the superclass conversion. Because no user is
 * involved, buildMessageContent always builds content and never returns EMPTY_CONTENT.
 */
package com.lorrenia.quasato.message.model.follow

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.utils.ImageLoader
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.numContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.songNameContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.base.ImageModel

/**
 * 关注:关注作品收到分享上榜
 */
class EnterShareRankingModel : ImageModel() {

    /**
     * Fixed at construction from a single ID_PROVIDER call.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    /**
     * Non-null here, so no null check is needed before the threshold test; 100 is only the value
     * before conversion.
     */
    @JvmField
    var rankingNum: Int = 100
    /**
     * A null songName from the bean becomes "" rather than null.
     */
    @JvmField
    var recordingName: String = ""
    /**
     * Likewise a null redirectUrl is stored as "".
     */
    @JvmField
    var actionUrl: String = ""

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        rankingNum = messageBean.num
        recordingName = messageBean.songName ?: ""
        actionUrl = messageBean.redirectUrl ?: ""
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // A rank of 15 or lower, including 0 and negatives, selects the top-fifteen string, and
        // anything above selects the other; for example 15 gives top and 16 gives below. The
        // song-name container pairs recordingName with the inherited recordingId.
        val strRes =
            if (rankingNum <= 15) R.string.system_enter_most_shared_ranking_top_fifteen
            else R.string.system_enter_most_shared_ranking_below_fifteen
        return ContentBuilder()
            .appendBuilder(songNameContainer(recordingName, recordingId, type))
            .appendBuilder(numContainer(ImageLoader.formatRankNum(rankingNum)))
            .appendBuilder(timestampContainer(timestamp))
            .strRes(strRes)
            .build(ctx, "sm_song_name", "sm_num", "sm_update_time")
    }

    companion object {
        const val TYPE = 10014
    }
}
