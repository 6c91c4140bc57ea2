package com.lorrenia.live.module.gift.listener

import com.lorrenia.live.model.GiftInfoModel

/**
 * Leaves gifts out of the gift panel's lists: true for a gift that is not to be shown.
 */
interface GiftFilter {
    fun needFilter(model: GiftInfoModel?): Boolean
}
