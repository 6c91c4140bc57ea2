/*
 * Base for search presenters: it loads and clears the stored search history on an io thread,
 * delivers results on the Android main thread, and keeps the view in step when the history changes
 * elsewhere. It listens on RxBus for UpdateEvent, and clearing the history posts such an event.
 * Every subscription, the update listener included, shares one CompositeDisposable, so stop ends
 * them all and start subscribes to updates again. Subclasses supply refresh and loadMore, to which
 * the list's pull and end-of-list callbacks are routed.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.ktvlib.event.UpdateEvent
import com.lorrenia.ktvlib.contract.SearchHistoryContract
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.history.SearchHistoryStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class SearchHistoryPresenter(view: SearchHistoryContract.Presenter) : SearchHistoryContract.View2 {

    val view: SearchHistoryContract.Presenter
    /**
     * Shared with subclasses, which register their own requests here so one stop cancels them all.
     */
    val disposables = CompositeDisposable()
    /**
     * Kept so start can tell whether the update listener is still live, since clearing the
     * disposables also disposes it.
     */
    private var updateSubscription: Disposable? = null

    init {
        this.view = view
        // Reload the history on every update event that was not sent by this presenter
        subscribeUpdates()
    }

    private fun subscribeUpdates() {
        val subscription = RxBus.getInstance().toObservable(UpdateEvent::class.java)
                .subscribe { event -> if (this != event.updateObj) view.retry() }
        updateSubscription = subscription
        disposables.add(subscription)
    }

    private fun showHistory(list: List<SearchHistoryBean>) {
        // An empty history makes the view retry instead of showing an empty suggestion list.
        if (list.isNotEmpty()) {
            view.showSuggestions(list)
        } else view.retry()
    }

    /** Searches the current keyword again from its first page. */
    abstract fun refresh()

    /** Loads the next page of the current search. */
    abstract fun loadMore()

    /** The list pulled down: the search starts again. */
    override fun hideList() = refresh()

    /** The list scrolled to its end: the next page. */
    override fun showEmpty() = loadMore()

    override fun start() {
        // The check passes both when there is no subscription yet (null) and when it was disposed,
        // e.g. by stop; a live subscription is left as it is.
        if (updateSubscription?.isDisposed != false) subscribeUpdates()
    }

    override fun stop() {
        disposables.clear()
    }

    override fun openHistory(model: SearchHistoryBean) {
        // Saving an opened entry writes it back to the store; no reload is triggered from here.
        SearchHistoryStore.instance().saveHistory(model)
    }

    override fun clearHistory() {
        val observer = object : BaseObserver<List<SearchHistoryBean>>() {
            override fun onNext(list: List<SearchHistoryBean>) {
                // The list read back after clearing is not used; the view retries, and the posted
                // event tells other listeners that the history changed.
                view.retry()
                RxBus.getInstance().post(UpdateEvent(this))
            }

            override fun onError(e: Throwable) {
                Logger2.error("delete history fail")
            }

            override fun onComplete() = Logger2.debug("delete history finish")

        }
        Observable.create(HistoryClearSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        // Registered so that stop disposes the observer and no result reaches the view after it.
        disposables.add(observer.disposable)
    }

    override fun showHint() {
        val observer = object : BaseObserver<List<SearchHistoryBean>>() {
            override fun onNext(list: List<SearchHistoryBean>) {
                Logger2.debug(list.toString())
                // The loaded list goes through showHistory, so an empty history makes the view
                // retry.
                showHistory(list)
            }

            override fun onError(e: Throwable) {
                Logger2.error("load history fail")
            }

            override fun onComplete() = Logger2.debug("load history finish")
        }
        Observable.create(HistoryLoadSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        disposables.add(observer.disposable)
    }
}
