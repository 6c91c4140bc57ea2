/*
 * Supplies the user-list presenter for a gift info model: each request for its gift presenter
 * builds a new RoomStatusPresenter around the QuickGiftSender, and the module name is fixed.
 */
package com.lorrenia.livelib.room.dialog

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.quasato.online.contract.OnlinePresenterBaseAlt
import com.lorrenia.quasato.online.gift.QuickGiftSender
import com.lorrenia.quasato.online.room.RoomStatusPresenter
import com.lorrenia.quasato.online.userlist2.UserListPresenterBase

class GiftInfoPresenter(model: GiftInfoModel, repository: QuickGiftSender) : UserListPresenterBase(model) {

    private var repository: QuickGiftSender = repository

    override fun getGiftPresenter(): BasePresenter<*>? {
        return createModel()
    }

    /**
     * Returns a fresh instance on every call, so nothing is cached between calls.
     */
    fun createModel(): OnlinePresenterBaseAlt<*> {
        return RoomStatusPresenter(repository)
    }

    override fun getModuleName(): String? {
        return "live_entertainment"
    }
}
