package com.lorrenia.live.module.gift.listener

import com.lorrenia.live.model.GiftInfoModel

/**
 * What a gift page adapter tells its panel: which gift is now selected, and that its pages are
 * loaded (the panel then shows its stored selection, or the default gift).
 */
interface GiftPanelActions {
    fun selectGift(gift: GiftInfoModel?)

    fun refreshPage()

    fun onGiftsLoaded() = refreshPage()

    /** Normal gifts and lucky coins exclude each other; both end as the panel's one selection. */
    fun onNormalGiftSelected(gift: GiftInfoModel) = selectGift(gift)

    fun onLuckyCoinGiftSelected(gift: GiftInfoModel) = selectGift(gift)
}
