package com.lorrenia.live.module.gift.listener

import com.lorrenia.live.model.GiftInfoModel

/**
 * What the gift selector tells one of its panels (tabs): that it was shown or hidden, which gift
 * to show selected, that a gift left it, and that the selector is going away.
 */
interface GiftPanelCallback {
    fun onShown()

    fun onHidden()

    fun showGift(gift: GiftInfoModel?)

    fun onGiftRemoved(model: GiftInfoModel?)

    fun onDestroy()
}
