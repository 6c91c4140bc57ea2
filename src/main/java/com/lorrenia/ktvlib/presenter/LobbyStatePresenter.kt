package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.SimpleContract
import io.reactivex.disposables.CompositeDisposable

/**
 * Owns only a disposable container, which dispose clears. start does nothing.
 */
class LobbyStatePresenter(private val view: SimpleContract.SimpleView) : SimpleContract.SimplePresenter {
    override fun start() {}

    override fun dispose() {
        disposables.clear()
    }

    private val disposables: CompositeDisposable = CompositeDisposable()
}
