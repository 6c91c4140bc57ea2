/*
 * Flattens a chart message bean into plain fields, then renders a line naming the singer, the
 * server's text and the time. Unlike the user-list models, conversion reads the first user once
 * and keeps only their id and name. buildMessageContent therefore has no guard and always builds
 * text, even when that user was absent. The recording, song, tag list and redirectUrl fields are
 * copied for other readers; the text itself does not use them.
 */
package com.lorrenia.quasato.message.model.rank

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.RecordingRankTagBean
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.normalContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.userNameContainer
import com.lorrenia.quasato.message.model.base.BaseModel

/**
 * 榜单: a recording made one of the charts (recordingTagList: its places; a tap opens redirectUrl).
 */
class RecordingOnTheListModel : BaseModel() {

    /**
     * Assigned once per instance at construction from ID_PROVIDER.getAndIncrement; this model
     * names it index.
     */
    @JvmField
    val index: Int = ID_PROVIDER.getAndIncrement()
    /**
     * The server's text, which the row shows as the sm_content part.
     */
    @JvmField
    var content: String? = null
    /**
     * The recording's chart places, copied straight from the bean.
     */
    @JvmField
    var recordingTagList: List<RecordingRankTagBean>? = null
    @JvmField
    var recordingId: String? = null
    /**
     * Filled from the bean's songPic.
     */
    @JvmField
    var recordingCover: String? = null
    @JvmField
    var songName: String? = null
    @JvmField
    var songId: String? = null
    @JvmField
    var userId: String? = null
    @JvmField
    var userName: String? = null
    /**
     * Copied from the bean; buildMessageContent does not read it.
     */
    @JvmField
    var redirectUrl: String? = null

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        content = messageBean.text
        recordingTagList = messageBean.recordingTagList
        recordingId = messageBean.recId
        recordingCover = messageBean.songPic
        songName = messageBean.songName
        songId = messageBean.songId
        // When the list is null or empty, user is null, so userId and userName both stay null.
        val user = messageBean.messageUserBeanList.getOrNullAt(0)
        userId = user?.userId
        userName = user?.userName
        redirectUrl = messageBean.redirectUrl
    }

    /** The singer's name, then the server's text. */
    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // userName and userId reach userNameContainer as they are, null included. Keys follow the
        // container order: user name, content, update time.
        return ContentBuilder()
            .appendBuilder(userNameContainer(userName, userId, type))
            .appendBuilder(normalContainer(content))
            .appendBuilder(timestampContainer(timestamp))
            .strRes(R.string.content_message_rank_on_the_list)
            .build(ctx, "sm_user_name", "sm_content", "sm_update_time")
    }

    companion object {
        /**
         * Returned by type for every instance and given to userNameContainer.
         */
        const val TYPE = 30001
    }
}
