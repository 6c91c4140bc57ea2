package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.SimpleContract
import io.reactivex.disposables.CompositeDisposable

/**
 * Owns only a disposable container, which dispose clears. onStart does nothing.
 */
class LobbyStatePresenter(private val view: SimpleContract.SimpleView) : SimpleContract.SimplePresenter {
    override fun onStart() {}

    override fun dispose() {
        disposables.a()
    }

    private val disposables: CompositeDisposable = CompositeDisposable()
}
