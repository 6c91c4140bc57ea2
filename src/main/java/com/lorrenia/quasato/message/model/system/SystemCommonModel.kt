/*
 * Copies a system notice from its message bean into fields that drive the button, follow state and
 * read grouping. Only content goes into the rendered text. Conversion reads the button text, the
 * follow data and the read flags through safe calls, so absent parts leave those fields null
 * rather than failing. buildMessageContent uses a single container and no timestamp.
 */
package com.lorrenia.quasato.message.model.system

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.bean.MessageUserBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.normalContainer
import com.lorrenia.quasato.message.model.base.ImageModel

/**
 * 系统: a system notice with the server's text; styleType (the subtype) picks its button: a text
 * button (buttonValue) opening actionUrl, a follow button for followUserId, or the recording's
 * cover. isRead and isShowSpaceLine place it in the unread and read groups.
 */
class SystemCommonModel : ImageModel() {

    /**
     * Assigned once per instance at construction from ID_PROVIDER.getAndIncrement.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    /**
     * Copied from the bean's subtype.
     */
    @JvmField
    var styleType: Int = 0
    @JvmField
    var userModels: List<MessageUserBean>? = null
    @JvmField
    var content: String? = null
    @JvmField
    var actionUrl: String? = null
    @JvmField
    var buttonValue: String? = null
    /**
     * Stays nullable: a missing user leaves it null rather than false, unlike the follower row,
     * which defaults to false.
     */
    @JvmField
    var isFollowed: Boolean? = null
    /**
     * Read from the bean's user, so it is null whenever the user is.
     */
    @JvmField
    var followUserId: String? = null
    /**
     * Kept separately from the inherited timestamp; the text does not show it.
     */
    @JvmField
    var updateTime: Long? = null
    @JvmField
    var isRead: Boolean? = null
    @JvmField
    var isShowSpaceLine: Boolean? = null

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        styleType = messageBean.subtype
        userModels = messageBean.messageUserBeanList
        content = messageBean.text
        actionUrl = messageBean.actionUrl
        // Null when the bean has no button.
        buttonValue = messageBean.button?.text
        isFollowed = messageBean.user?.isFollowed
        followUserId = messageBean.user?.userID
        updateTime = messageBean.updateTime
        isRead = messageBean.isRead
        isShowSpaceLine = messageBean.isShowSpaceLine
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // A single container matched to the single key sm_content.
        return ContentBuilder()
            .appendBuilder(normalContainer(content))
            .strRes(R.string.content_message_system_common)
            .build(ctx, "sm_content")
    }

    companion object {
        /**
         * Returned by type for every instance.
         */
        const val TYPE = 100
    }
}
