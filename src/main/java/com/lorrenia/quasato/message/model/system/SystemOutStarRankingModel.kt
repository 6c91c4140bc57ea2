/*
 * Builds the row for a system message saying the user dropped out of the star chart. Conversion
 * keeps only the base model's fields. buildMessageContent fills the star drop-out string resource
 * with the message timestamp.
 */
package com.lorrenia.quasato.message.model.system

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.base.BaseModel

/**
 * 系统: the user dropped out of the star chart.
 */
class SystemOutStarRankingModel : BaseModel() {

    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Unlike the entry message, no place is appended, so build gets the single timestamp key.
        return ContentBuilder()
            .appendBuilder(timestampContainer(timestamp))
            .strRes(R.string.content_message_system_out_star_ranking)
            .build(ctx, "sm_update_time")
    }

    companion object {
        const val TYPE = 105
    }
}
