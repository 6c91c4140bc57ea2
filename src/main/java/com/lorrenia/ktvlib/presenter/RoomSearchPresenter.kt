/*
 * Runs a paged room search for a keyword and hands the results to the view, on top of
 * SearchHistoryPresenter's history handling. search saves the keyword with the current time in the
 * history store, then refresh requests page 1, while loadMore requests the stored page number. The
 * page counter advances only after a non-empty page, so an empty reply leaves it unchanged for the
 * next loadMore. Requests are registered in the inherited disposables, which stop clears.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.SearchHistoryContract
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.history.SearchHistoryStore
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient

class RoomSearchPresenter(view: SearchHistoryContract.Presenter) : SearchHistoryPresenter(view) {

    private val tag = javaClass.simpleName
    private val api = KtvHttpClient.instance
    private val rooms = ArrayList<Any?>()
    /**
     * Used by every later refresh and loadMore until the next search replaces it.
     */
    private var keyword: String = ""
    /**
     * Next page to request, starting at 1.
     */
    private var page = 1

    /**
     * Left empty, so the base start, which subscribes to update events again, does not run for
     * this presenter.
     */
    override fun start() {

    }

    override fun stop() {
        disposables.clear()
    }

    override fun search(keyword: String) {
        this.keyword = keyword
        SearchHistoryStore.instance().saveHistory(SearchHistoryBean(keyword, System.currentTimeMillis()))
        refresh()
    }

    override fun refresh() {
        fetchRooms(true)
    }

    override fun loadMore() {
        fetchRooms(false)
    }

    private fun fetchRooms(refresh: Boolean) {
        // A refresh restarts from the first page; e.g. after pages 1 and 2 have loaded, page is 3,
        // and a refresh sets it back to 1.
        if (refresh) page = 1

        val subscriber = object : ApiSubscriber<List<RoomBean>>() {
            override fun onSuccess(model: List<RoomBean>) {
                // The old rooms are dropped only once a reply arrives, not when the refresh
                // starts.
                if (refresh) rooms.clear()
                if (model.isNotEmpty()) {
                    rooms.addAll(model)
                    // E.g. after page 1 returns rooms, page becomes 2, so the next loadMore asks
                    // for page 2.
                    page++
                }
                // Loading more stays on only while the last page returned rooms; an empty page
                // turns it off.
                view.setLoading(model.isNotEmpty())
            }

            override fun onFinish() {
                if (mode)
                    if (rooms.isNotEmpty()) view.showHistory(rooms as List<SearchHistoryBean>)
                    else view.loadHistory()
                Logger2.debug(tag, "onFinish")
            }

            override fun showError(errorCode: Int, message: String) {
                Logger2.debug(tag, "onApiError " + errorCode + ", " + message)
                // An API error is passed to the view as onEmpty.
                view.onEmpty()
            }

            override fun onNetworkError() {
                Logger2.debug(tag, "onNetError")
                // A network error is passed to the view as removeAll.
                view.removeAll()
            }
        }
        api.api.getKtvSearchRoom(keyword, page)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        disposables.add(subscriber.disposable)
    }
}
