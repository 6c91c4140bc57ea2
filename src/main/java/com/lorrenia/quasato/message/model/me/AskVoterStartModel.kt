/*
 * Builds the text of a message row from a MessageItemBean: the server text and the time go into
 * R.string.content_message_me_ask_voter_start. No user is needed, so build always goes through
 * ContentBuilder. Conversion copies the bean's text and redirectUrl.
 */
package com.lorrenia.quasato.message.model.me

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.normalContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.base.ImageModel

/**
 * 我: the user asked for votes (content: the server's text, actionUrl: where a tap goes).
 */
class AskVoterStartModel : ImageModel() {

    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    /**
     * Null until conversion, then whatever messageBean.text holds.
     */
    @JvmField
    var content: String? = null
    /**
     * Set from messageBean.redirectUrl during conversion.
     */
    @JvmField
    var actionUrl: String? = null

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        content = messageBean.text
        actionUrl = messageBean.redirectUrl
    }

    /**
     * content goes to normalContainer as is, null included. The keys sm_content and sm_update_time
     * match the order of the two containers.
     */
    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        return ContentBuilder()
            .appendBuilder(normalContainer(content))
            .appendBuilder(timestampContainer(timestamp))
            .strRes(R.string.content_message_me_ask_voter_start)
            .build(ctx, "sm_content", "sm_update_time")
    }

    companion object {
        /**
         * Returned by type; it differs from the other TYPE values here by one.
         */
        const val TYPE = 16
    }
}
