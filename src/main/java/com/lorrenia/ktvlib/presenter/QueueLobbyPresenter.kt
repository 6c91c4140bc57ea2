/*
 * Drives BaseLobbyPresenter for the queue party type: showContent refreshes from page 1, showError
 * requests the stored page, and onResume starts one refresh after calling the view's load().
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.PagingContract
import com.lorrenia.quasato.ktv.bean.LobbyPartyType

class QueueLobbyPresenter(view: PagingContract.Presenter) : BaseLobbyPresenter(view) {


    private val lobbyView2 = view

    override fun showContent() {
        loadLobby(true, LobbyPartyType.QUERY_QUEUE)
    }

    override fun showError() {
        loadLobby(false, LobbyPartyType.QUERY_QUEUE)
    }

    override fun onResume() {
        if (!refreshing) {
            refreshing = true
            lobbyView2.load()
            loadLobby(true, LobbyPartyType.QUERY_QUEUE)
        }
    }

}
