/*
 * Builds a message row on a BaseTweetMessageModel base from a MessageItemBean: the first listed
 * user's name and the time go into R.string.content_message_me_comment_repost. Conversion stores
 * the user list, which the text builder reads, so it has to run first.
 */
package com.lorrenia.quasato.message.model.me

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.userNameContainer
import com.lorrenia.quasato.message.model.base.BaseTweetMessageModel

/**
 * 我: commented on your repost (opens the post).
 */
class CommentRepostModel : BaseTweetMessageModel() {

    /**
     * Assigned once from ID_PROVIDER.getAndIncrement() when the model is created.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    /**
     * Null until conversion copies in messageBean.messageUserBeanList.
     */
    @JvmField
    var userModels: List<MessageUserBean>? = null

    override val type: Int get() = TYPE

    /**
     * The base conversion runs first; the user list is the only field copied here.
     */
    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        userModels = messageBean.messageUserBeanList
    }

    /**
     * Only two containers and two keys, sm_user_name and sm_update_time, in matching order. Users
     * after index 0 are ignored.
     */
    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Without a first user there is nothing to name, and the row shows no text.
        userModels.getOrNullAt(0)?.let { first ->
            return ContentBuilder()
                .appendBuilder(userNameContainer(first.userName, first.userId, type))
                .appendBuilder(timestampContainer(timestamp))
                .strRes(R.string.content_message_me_comment_repost)
                .build(ctx, "sm_user_name", "sm_update_time")
        }
        return EMPTY_CONTENT
    }

    companion object {
        /**
         * Returned by type and passed to userNameContainer.
         */
        const val TYPE = 28
    }
}
