/*
 * Builds the row saying the user's recording is trending. Conversion keeps the bean's songName.
 * The text joins it, the inherited recordingId and timestamp into the string resource, with no
 * guard.
 */
package com.lorrenia.quasato.message.model.system

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.songNameContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.base.ImageModel

/**
 * 系统: the user's recording is trending.
 */
class SongOnTrendingModel : ImageModel() {

    /**
     * Assigned once per instance at construction from ID_PROVIDER.getAndIncrement.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    /**
     * Starts as an empty string and is replaced by the bean's songName during conversion.
     */
    @JvmField
    var recordingName: String? = ""

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        recordingName = messageBean.songName
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Two containers, matched in order to the keys sm_song_name and sm_update_time.
        return ContentBuilder()
            .appendBuilder(songNameContainer(recordingName, recordingId, type))
            .appendBuilder(timestampContainer(timestamp))
            .strRes(R.string.content_message_system_song_trending)
            .build(ctx, "sm_song_name", "sm_update_time")
    }

    companion object {
        /**
         * Returned by type for every instance and passed to songNameContainer.
         */
        const val TYPE = 101
    }
}
