/*
 * Base presenter whose first onStart asks the view to load and then shows content, while later
 * calls do nothing; onStop clears the shared subscriptions.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.ktvlib.contract.LoaderContract
import io.reactivex.disposables.CompositeDisposable

abstract class BasePartyPresenter(@JvmField protected val view: LoaderContract.Presenter) : LoaderContract.View2 {

    private var hasStarted: Boolean = false

    @JvmField
    protected val disposables = CompositeDisposable()


    open fun onStart() {
        if (!hasStarted) {
            hasStarted = true
            view.load()
            showContent()
        }
    }

    open fun onStop() {
        disposables.clear()
    }

    open fun onStateChanged(finished: Boolean) {

    }

}
