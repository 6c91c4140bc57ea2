package com.lorrenia.quasato.message.model.top

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.normalContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.userNameContainer
import com.lorrenia.quasato.message.model.base.BaseModel

/**
 * 置顶: a followed user is in a live room now (content: the server's text, actionUrl: the room).
 */
class MessageLiveModel : BaseModel() {

    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    @JvmField
    var userModels: List<MessageUserBean>? = null

    /** Whether this row's show was reported (once a model). */
    @JvmField
    var isRecordLog: Boolean = false
    @JvmField
    var content: String? = null
    @JvmField
    var actionUrl: String? = null

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        userModels = messageBean.messageUserBeanList
        content = messageBean.text
        actionUrl = messageBean.actionUrl
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Without a first user there is nothing to name, and the row shows no text.
        userModels.getOrNullAt(0)?.let { first ->
            return ContentBuilder()
                .appendBuilder(userNameContainer(first.userName, first.userId, type))
                .appendBuilder(normalContainer(content))
                .strRes(R.string.content_message_top_live)
                .build(ctx, "sm_user_name", "sm_content")
        }
        return EMPTY_CONTENT
    }

    companion object {
        const val TYPE = 1002
    }
}
