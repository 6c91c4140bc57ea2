/*
 * Keeps the profile search history in a GeneralManager store and shows it in the search view.
 * Loading and clearing each create an Observable that works on the store on RxCache's network
 * schedulers. The list is delivered through a BaseObserver, whose disposable goes to
 * addDisposable. Adding an entry writes straight to the store on the calling thread.
 */
package com.lorrenia.quasato.profile.presenter

import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.manager.GeneralManager
import com.lorrenia.quasato.profile.contract.SearchHistoryPresenter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class SearchHistoryPresenterImpl : SearchHistoryPresenter() {

    /**
     * Created with the name "profile_search" and 30; the setter is private, so only this class can
     * replace the store.
     */
    var historyCache: GeneralManager = GeneralManager("profile_search", 30)
        private set

    override fun loadSearchHistory()  {

        val observer = object : BaseObserver<List<SearchHistoryBean>>() {

            override fun onComplete() {
                Logger2.info("load history finish")
            }

            override fun onError(e: Throwable) {
                Logger2.error("load history fail")
            }

            override fun onSuccess(t: List<SearchHistoryBean>) {
                Logger2.info(t.toString())
                showHistory(t)
            }

        }

        val loadHistoryObservable = Observable.create(ObservableOnSubscribe<List<SearchHistoryBean>> { e ->
            if (!e.isDisposed) {
                // The read runs only when the subscriber has not yet disposed, so no list is read
                // or emitted for a released view.
                val history = historyCache.getHistory()
                e.onNext(history)
                e.onComplete()
            }
        })
                .compose(RxCache.applyNetworkSchedulers())

        loadHistoryObservable.subscribe(observer)

        addDisposable(observer.disposable)
    }

    private fun showHistory(history: List<SearchHistoryBean>) {
        view?.showSearchHistory(history)
    }

    override fun clearSearchHistory() {
        val observer = object : BaseObserver<List<SearchHistoryBean>>() {

            override fun onComplete() {
                Logger2.info("delete history finish")
            }

            override fun onError(e: Throwable) {
                Logger2.error("delete history fail")
            }

            override fun onSuccess(t: List<SearchHistoryBean>) {
                view?.showSearchHistory(t) ;
            }

        }

        val loadHistoryObservable = Observable.create(ObservableOnSubscribe<List<SearchHistoryBean>> { e ->
            historyCache.clearHistory()
            if (!e.isDisposed) {
                val history = historyCache.getHistory()
                e.onNext(history)
                e.onComplete()
            }
        })
                .compose(RxCache.applyNetworkSchedulers())

        loadHistoryObservable.subscribe(observer)

        addDisposable(observer.disposable)

    }

    override fun addSearchHistory(key: String) {
        // Each entry is stamped with the current time in milliseconds.
        historyCache.saveHistory(SearchHistoryBean(key, System.currentTimeMillis()))
    }
}
