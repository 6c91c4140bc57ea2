/*
 * Builds the row for a system message about entering the star chart. convertFromMessageBean copies
 * the bean's num into rankingNum. buildMessageContent then fills the chart string resource with
 * that place and the timestamp.
 */
package com.lorrenia.quasato.message.model.system

import android.content.Context
import android.text.SpannableStringBuilder
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageItemBean
import com.lorrenia.quasato.message.model.ContentBuilder
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.numContainer
import com.lorrenia.quasato.message.model.ContentBuilder.Container.Companion.timestampContainer
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.message.utils.ImageLoader

/**
 * 系统: the user entered the star chart (rankingNum: the place).
 */
class SystemEnterStarRankingModel : BaseModel() {

    /**
     * Each instance takes ID_PROVIDER's current value once, at construction, and advances it.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    @JvmField
    var rankingNum: Int = 0

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        rankingNum = messageBean.num
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // The place goes through formatRankNum first. A place of 0 or less, such as an unconverted
        // model's 0, shows as 1, and 7 shows as 7.
        return ContentBuilder()
            .appendBuilder(numContainer(ImageLoader.formatRankNum(rankingNum)))
            .appendBuilder(timestampContainer(timestamp))
            .strRes(R.string.content_message_system_star_ranking)
            .build(ctx, "sm_num", "sm_update_time")
    }

    companion object {
        const val TYPE = 104
    }
}
