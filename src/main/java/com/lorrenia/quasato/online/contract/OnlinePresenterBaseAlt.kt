package com.lorrenia.quasato.online.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * A room's small presenter over [T] (what it acts on): its page lets it go with [detachView], and
 * it does its work then.
 */
abstract class OnlinePresenterBaseAlt<T> : BasePresenter<PresenterContract>() {

    /** The page that holds this presenter closes it. */
    open fun detachView() {
        detachView(false)
    }
}
