package com.lorrenia.live.module.gift.listener

import com.lorrenia.live.model.GiftInfoModel

/**
 * A gift cell of the gift panel was tapped: the gift and its position in its page.
 */
interface GiftClickListener {
    fun onGiftSelected(model: GiftInfoModel, index: Int)
}
