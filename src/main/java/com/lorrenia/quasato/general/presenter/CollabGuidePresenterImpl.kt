/*
 * Fetches the collab guide recommendation on the io scheduler and delivers it to the view on the
 * main thread. The subscription is handed to addDisposable.
 */
package com.lorrenia.quasato.general.presenter

import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.general.collab.CollabGuidePresenter
import com.lorrenia.quasato.general.network.AlbumApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the collab guide's recommendation; an empty one, or none, closes the guide.
 */
class CollabGuidePresenterImpl : CollabGuidePresenter() {

    override fun loadRecommend() {
        addDisposable(
            AlbumApi.getApi().collabGuideRecommend()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    if (res.isEmpty) view?.onGuideEmpty() else view?.showRecommend(res)
                }, { error ->
                    Logger.e("collab guide recommend failed", error)
                    // A failed request is logged and then handled like an empty result; if the
                    // view is null, the safe call does nothing.
                    view?.onGuideEmpty()
                })
        )
    }
}
