/*
 * Builds a text missive whose content is the text, whose extra passes through unchanged and whose
 * mention lists the tagged users' numeric ids.
 */
package com.lorrenia.chatlib.bean.sender

import com.lorrenia.imsdk.entity.MentionEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.TextContentEntity
import com.lorrenia.quasato.general.view.hashtag.model.AtTag
import io.rong.imlib.model.Conversation

/**
 * A text, with the users that it mentions (@) and the extra that goes with it.
 */
class TextMessageSender(targetId: String?, conversationType: Conversation.ConversationType?,
                        private val text: String, private val atList: List<AtTag>?, private val extra: String?)
    : BaseMessageSender(targetId, conversationType) {

    override fun createContent(): ContentEntity = TextContentEntity(text)

    override fun createExtra(): String? = extra

    override fun createMention(): MentionEntity? {
        // Tags with a null or non-numeric userId are dropped, so ids "12" and "x" give [12]; when
        // none are left, no mention is sent.
        val ids = atList.orEmpty().mapNotNull { it.userId?.toLongOrNull() }
        return if (ids.isEmpty()) null else MentionEntity(2, ids)
    }
}
