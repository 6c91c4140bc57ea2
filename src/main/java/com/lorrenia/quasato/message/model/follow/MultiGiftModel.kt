/*
 * Models a following-feed row where a followed user sent gifts to several recordings.
 * convertFromMessageBean copies four things after the ImageModel conversion: users, a count, the
 * gift objects and the recording objects. buildMessageContent fills a string resource with three
 * parts: the first user's name, that count and the timestamp. The gift and recording lists are not
 * read there. Without a first user it returns EMPTY_CONTENT.
 */
package com.lorrenia.quasato.message.model.follow

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageObjectBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.numContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.userNameContainer
import com.lorrenia.quasato.message.model.base.ImageModel

/**
 * 关注: a followed user sent gifts to several recordings (their ids and covers in recordingInfoModels).
 */
class MultiGiftModel : ImageModel() {

    /**
     * Fixed at construction from ID_PROVIDER, so each instance keeps the number it was built with.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    @JvmField
    var userModels: List<MessageUserBean>? = null
    /**
     * Taken from the bean's num and passed unchanged, possibly null, to numContainer as the count
     * in the text.
     */
    @JvmField
    var coverNum: Int? = null
    /**
     * Copied from giftList; not used when building the text.
     */
    @JvmField
    var giftInfoModels: List<MessageObjectBean>? = null
    /**
     * Copied from objectList; not used when building the text.
     */
    @JvmField
    var recordingInfoModels: List<MessageObjectBean>? = null

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        // The ImageModel conversion runs first so inherited fields like timestamp are set.
        super.convertFromMessageBean(messageBean)
        userModels = messageBean.messageUserBeanList
        coverNum = messageBean.num
        giftInfoModels = messageBean.giftList
        recordingInfoModels = messageBean.objectList
    }

    /**
     * Keys match the appended containers in order. Example: users [F] and num 2 give a row naming
     * F, showing 2 and the time.
     */
    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Without a first user there is nothing to name, and the row shows no text.
        userModels.getOrNullAt(0)?.let { first ->
            return ContentBuilder()
                .appendBuilder(userNameContainer(first.userName, first.userId, type))
                .appendBuilder(numContainer(coverNum))
                .appendBuilder(timestampContainer(timestamp))
                .strRes(R.string.content_message_following_multi_gift)
                .build(ctx, "sm_user_name", "sm_num", "sm_update_time")
        }
        // Returned when userModels is null or has no element at index 0.
        return EMPTY_CONTENT
    }

    companion object {
        /**
         * A type number distinct from the other follow-feed models here (10002, 10003).
         */
        const val TYPE = 10010
    }
}
