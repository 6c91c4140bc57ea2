/*
 * Binds BaseLobbyPresenter3 to one lobby type. start runs a cached refresh, guarded by loading,
 * and showContent refreshes without the direct cache read. showError requests the next page.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.ExtendedPagingContract

class LobbyListPresenter2(private val view: ExtendedPagingContract.Presenter,
                          private val lobbyType: Int)
    : BaseLobbyPresenter3(view) {

    override fun start() {
        if (!loading) {
            loading = true
            view.load()
            requestData(true, lobbyType, true)
        }
    }

    override fun showError() {
        requestData(false, lobbyType)
    }

    override fun showContent() {
        requestData(true, lobbyType)
    }
}
