/*
 * Loads lobby parties of type LobbyPartyType.QUERY_COLLAB via the inherited loadLobby, passing
 * true from showContent and start and false from showError.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.PagingContract
import com.lorrenia.quasato.ktv.bean.LobbyPartyType

/**
 * 推荐合唱
 */
class QueryCollabPresenter(private val view: PagingContract.Presenter) : BaseLobbyPresenter(view) {

    override fun showContent() {
        loadLobby(true, LobbyPartyType.QUERY_COLLAB)
    }

    override fun showError() {
        loadLobby(false, LobbyPartyType.QUERY_COLLAB)
    }

    override fun start() {
        // start has no effect once refreshing has been set.
        if (!refreshing) {
            refreshing = true
            view.load()
            loadLobby(true, LobbyPartyType.QUERY_COLLAB)
        }
    }

}
