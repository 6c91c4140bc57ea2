/*
 * Presenter that reports PresenterContract as its view class and, on detach, calls onGiftClick on
 * the optional sender; with a null sender detaching does nothing.
 */
package com.lorrenia.quasato.online.room

import com.lorrenia.quasato.online.contract.OnlinePresenterBaseAlt
import com.lorrenia.quasato.online.contract.PresenterContract
import com.lorrenia.quasato.online.gift.QuickGiftSender

class RoomStatusPresenter(private var quickGiftSender: QuickGiftSender?) : OnlinePresenterBaseAlt<QuickGiftSender>() {

    override fun getViewClass(): Class<*> {
        return PresenterContract::class.java
    }

    override fun detachView() {
        quickGiftSender?.onGiftClick()
    }
}
