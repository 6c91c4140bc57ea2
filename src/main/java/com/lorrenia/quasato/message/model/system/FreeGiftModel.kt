/*
 * Builds the row announcing free gifts for the user. Conversion takes a current count from num and
 * a total from the size of the gift list. The text shows only the current count and the inherited
 * timestamp. There is no guard, so a row of text is always produced.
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

/**
 * 系统: free gifts for the user (currentGiftNum of totalGiftNum).
 */
class FreeGiftModel : BaseModel() {

    /**
     * Assigned once per instance at construction from ID_PROVIDER.getAndIncrement.
     */
    @JvmField
    val legoIndex: Int = ID_PROVIDER.getAndIncrement()
    @JvmField
    var currentGiftNum: Int = 0
    @JvmField
    var totalGiftNum: Int = 0

    override val type: Int get() = TYPE

    override fun convertFromMessageBean(messageBean: MessageItemBean) {
        super.convertFromMessageBean(messageBean)
        currentGiftNum = messageBean.num
        // A null giftList gives 0, and a list of 3 entries gives 3. The text does not show this
        // total.
        totalGiftNum = messageBean.giftList?.size ?: 0
    }

    override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
        // Two containers, matched in order to the keys sm_num and sm_update_time.
        return ContentBuilder()
            .appendBuilder(numContainer(currentGiftNum))
            .appendBuilder(timestampContainer(timestamp))
            .strRes(R.string.content_message_system_free_gift)
            .build(ctx, "sm_num", "sm_update_time")
    }

    companion object {
        const val TYPE = 106
    }
}
