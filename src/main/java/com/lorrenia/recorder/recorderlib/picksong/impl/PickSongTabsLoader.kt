/*
 * Loads the tab list for the view through RecorderHttpClient, passing the response through RxCache
 * under a fixed key. It then sends either the tabs or a load error to the view.
 */
package com.lorrenia.recorder.recorderlib.picksong.impl

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongMainRes
import com.lorrenia.recorder.recorderlib.picksong.presenter.PickSongTabsPresenter

class PickSongTabsLoader : PickSongTabsPresenter() {

    /**
     * The same constant is used by every instance of this loader.
     */
    private val cacheKey = "pick_song_main_tabs"

    override fun loadTabs() {
        val subscriber = object : ApiSubscriber<PickSongMainRes>() {
            override fun onSuccess(model: PickSongMainRes) {
                view?.showTabs(model)
            }

            // Nothing to do on finish, because each outcome already reaches the view through
            // onSuccess, showError or onNetworkError.
            override fun onFinish() {
                // do nothing
            }

            override fun showError(code: Int, bodyMsg: String?) {
                view?.showLoadError()
            }

            override fun onNetworkError() {
                view?.showLoadError()
            }
        }

        val disposable = RecorderHttpClient.getInstance().pickSongMainData()
            .compose(RxCache.cacheThenNetworkTransformer(cacheKey, PickSongMainRes::class.java))
            .compose(RxCache.passThroughTransformer<PickSongMainRes>())
            .subscribeWith(subscriber)
        // The result of subscribeWith is null-checked, and its subscription is then handed to
        // addDisposable, which the presenter base class holds.
        disposable?.let {
            addDisposable(it.disposable)
        }
    }
}
