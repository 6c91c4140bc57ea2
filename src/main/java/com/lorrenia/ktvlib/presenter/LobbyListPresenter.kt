/*
 * Ties one lobby type to the base loader. start runs a refresh that uses the cache, but only while
 * loading is false, and sets loading. showContent refreshes without the cache, and showError asks
 * for the next page.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.ExtendedPagingContract

class LobbyListPresenter(
        view: ExtendedPagingContract.Presenter,
        private val lobbyType: Int
) : BaseLobbyPresenter2(view) {

    private val view: ExtendedPagingContract.Presenter = view

    override fun showError() {
        this.requestData(false, lobbyType)
    }

    override fun start() {
        if (!loading) {
            loading = true
            view.load()
            this.requestData(true, lobbyType, true)
        }
    }

    override fun showContent() {
        this.requestData(true, lobbyType)
    }

}
