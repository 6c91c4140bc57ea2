/*
 * Base of every message list model. It pulls the display fields shared by all message types out of
 * a MessageItemBean, then builds the displayed text once and caches it. Subclasses call super in
 * convertFromMessageBean before copying their own fields, and they supply the text through
 * buildMessageContent.
 */
package com.lorrenia.quasato.message.model.base

import android.content.Context
import android.text.SpannableStringBuilder

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean

import java.util.concurrent.atomic.AtomicInteger

/**
 * 消息列表中的Model，将MessageItemBean中只用于展示的部分字段提取到这里
 */
abstract class BaseModel {

    companion object {

        val ID_PROVIDER = AtomicInteger(1)

        /**
         * The same instance is returned by every model that falls back on it, so editing a
         * returned result would change it for all of them.
         */
        val EMPTY_CONTENT = SpannableStringBuilder("")

        /**
         * The !! makes class initialization fail if the drawable URI cannot be resolved.
         */
        val ICON_SYSTEM_MESSAGE_URI = ResourceUtils.getDrawableUri(R.drawable.icon_system_message)!!

    }

    /** 消息的头像 */
    @JvmField
    var userAvatar: String? = ""

    /** 消息更新时间，时间戳 */
    @JvmField
    var timestamp: Long = 0

    private var contentBuilder: SpannableStringBuilder? = null

    abstract val type: Int

    internal abstract fun buildMessageContent(ctx: Context): SpannableStringBuilder

    open fun convertFromMessageBean(messageBean: MessageItemBean) {
        // A null or empty profile picture falls back to the system message icon.
        userAvatar = if (messageBean.profilePic.isNullOrEmpty()) {
            ICON_SYSTEM_MESSAGE_URI
        } else {
            messageBean.profilePic
        }
        timestamp = messageBean.updateTime
    }

    /**
     * Builds only on the first call and then returns the cached text, even when a later ctx
     * differs; the text is never rebuilt, even if the fields change afterward.
     */
    fun getMessageContent(ctx: Context): SpannableStringBuilder {
        if (contentBuilder == null) {
            contentBuilder = buildMessageContent(ctx)
        }
        return contentBuilder!!
    }

}
