/*
 * Renders "user commented" style messages from a per-subclass string resource. It uses the first
 * user in the list, the hashtag-formatted comment text and the update time. Subclasses only supply
 * the resource, which must contain the three tokens passed to build.
 */
package com.lorrenia.quasato.message.model.base

import android.content.Context
import android.text.SpannableStringBuilder

import androidx.annotation.StringRes

import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder

abstract class CommentTemplateMessageModel : BaseTweetImageMessageModel() {

    /** 被评论的评论，可能会有多个人 */
    @JvmField
    var userModels: List<MessageUserBean>? = null
    /** 被评论的内容 */
    @JvmField
    var comment: String? = null

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        userModels = messageBean.messageUserBeanList
        comment = messageBean.comment
    }

    /**
     * Only the first user is shown. With a null or empty user list, the shared empty text is
     * returned.
     */
    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        val model = userModels.getOrNullAt(0)
        return if (model != null) {
            ContentBuilder()
                    .appendBuilder(ContentBuilder.Container.userNameContainer(model.userName, model.userId, type))
                    .appendBuilder(ContentBuilder.Container.commentContainer(HashTagUtils.formatText(comment, ctx)?.toString()))
                    .appendBuilder(ContentBuilder.Container.timestampContainer(timestamp))
                    .strRes(commentStrResource())
                    .build(ctx, "sm_userAnameA", "sm_comment_content", "sm_update_time")
        } else {
            EMPTY_CONTENT
        }
    }

    @StringRes
    abstract fun commentStrResource(): Int
}
