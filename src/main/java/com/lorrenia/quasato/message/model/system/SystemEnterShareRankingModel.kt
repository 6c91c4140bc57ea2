/*
 * Builds the row saying the user's recording entered the most-shared chart. Conversion keeps the
 * place from num, the song name, and a link taken from the bean's redirectUrl but stored as
 * actionUrl. The text joins the recording name, the place formatted by ImageLoader.formatRankNum,
 * and the inherited timestamp.
 */
package com.lorrenia.quasato.message.model.system

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.numContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.songNameContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.base.ImageModel
import com.lorrenia.quasato.message.utils.ImageLoader

/**
 * 系统: the user's recording entered the most-shared chart (rankingNum: its place).
 */
class SystemEnterShareRankingModel : ImageModel() {

    /**
     * Assigned once per instance at construction from ID_PROVIDER.getAndIncrement.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    /**
     * The raw place; the text shows it only after formatting.
     */
    @JvmField
    var rankingNum: Int = 0
    /**
     * Starts as an empty string and is replaced by songName during conversion.
     */
    @JvmField
    var recordingName: String? = ""
    /**
     * Filled from redirectUrl, not from the bean's actionUrl.
     */
    @JvmField
    var actionUrl: String? = null

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        rankingNum = messageBean.num
        recordingName = messageBean.songName
        actionUrl = messageBean.redirectUrl
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Three containers, matched in order to the keys: song name, formatted place, update time.
        return ContentBuilder()
            .appendBuilder(songNameContainer(recordingName, recordingId, type))
            .appendBuilder(numContainer(ImageLoader.formatRankNum(rankingNum)))
            .appendBuilder(timestampContainer(timestamp))
            .strRes(R.string.content_message_system_share_ranking)
            .build(ctx, "sm_song_name", "sm_num", "sm_update_time")
    }

    companion object {
        /**
         * Returned by type for every instance and passed to songNameContainer.
         */
        const val TYPE = 104
    }
}
