/*
 * Builds the follow notice that names one user and a time. convertFromMessageBean copies the
 * bean's user list after the superclass conversion. buildMessageContent later reads only the first
 * entry of that list to fill the content_message_following_ask_voters_followers wording.
 */
package com.lorrenia.quasato.message.model.follow

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.userNameContainer
import com.lorrenia.quasato.message.model.base.ImageModel

/**
 * 关注：求粉求票通知
 */
class AskFollowerVotesModel : ImageModel() {

    /**
     * Taken from ID_PROVIDER once, when the instance is constructed, and never reassigned
     * afterwards.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    @JvmField
    var userModels: List<MessageUserBean>? = null

    /**
     * Reports TYPE, the same value passed into the user-name container below.
     */
    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        userModels = messageBean.messageUserBeanList
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Without a first user the builder block is skipped and EMPTY_CONTENT is returned; any
        // further users in the list are ignored.
        userModels.getOrNullAt(0)?.let { first ->
            return ContentBuilder()
                .appendBuilder(userNameContainer(first.userName, first.userId, type))
                .appendBuilder(timestampContainer(timestamp))
                .strRes(R.string.content_message_following_ask_voters_followers)
                .build(ctx, "sm_user_name", "sm_update_time")
        }
        return EMPTY_CONTENT
    }

    companion object {
        const val TYPE = 10008
    }
}
