/*
 * Loads an overall ranking into the list the view displays and extends it page by page. refresh
 * requests the ranking by user, type and time, rebuilds items from scratch and stores the server's
 * callback token. loadMore sends that token back and appends the users it returns. Both paths
 * share items and nextCallback, so loadMore does nothing until some response has supplied a
 * non-empty token. Each request's disposable is handed to the base presenter through
 * addDisposable.
 */
package com.lorrenia.livelib.rank.overall

import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.component.LiveRankCommonComponent
import com.lorrenia.livelib.component.LiveRankFirstComponent
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.online.bean.PartyRankingList

class RankListPresenter(
    private val userId: Long,
    val type: String,
    private val time: String
): RankPresenter() {

    /**
     * Holds the paging token from the latest response and stays null until a response carries a
     * non-empty callback.
     */
    private var nextCallback: String? = null
    /**
     * Holds the row models the view shows, made of one first-place config followed by common info
     * rows; refresh clears it and loadMore appends to it.
     */
    private val items = ArrayList<Any>()

    override fun refresh() {
        val subscriber = object : ApiSubscriber<PartyRankingList>() {
            override fun onData(result: PartyRankingList?) {
                if (result != null) {
                    // A non-empty callback means another page exists. An empty or null one
                    // switches load-more off but leaves the stored token as it was.
                    if (!TextUtils.isEmpty(result.callback)) {
                        nextCallback = result.callback
                        view?.setLoadMoreEnabled(true)
                    } else {
                        view?.setLoadMoreEnabled(false)
                    }

                    items.clear()
                    // For three users this gives a first-place row at position 0 and common rows
                    // at positions 1 and 2.
                    result.userList
                        .forEachIndexed { index, bean ->
                            if (index == 0) { //第一个是富豪
                                items.add(
                                    LiveRankFirstComponent.LiveChannelConfig(
                                        index,
                                        bean,
                                        type,
                                        result.scoreType
                                    )
                                )
                            } else {
                                items.add(
                                    LiveRankCommonComponent.LiveChannelInfo(
                                        index,
                                        bean,
                                        type,
                                        result.scoreType
                                    )
                                )
                            }
                        }
                    // An empty user list shows the no-data state instead of an empty list.
                    if (items.isEmpty()) {
                        view?.showNoMoreData()

                    } else {
                        view?.showRankList(items)
                    }
                }
            }

            override fun onFinish() {
                view?.onLoadFinish()
            }

            override fun showError(errorCode: Int, message: String) {
                view?.showError(errorCode, message)
            }

            override fun onNetworkError() {
                // A network failure on refresh disposes the view, while loadMore ignores network
                // failures.
                view?.dispose()
            }
        }
        // The last argument is a fixed 1, and later pages go through getLiveRoomMoreRanking with
        // the token instead.
        LiveApiRepository
            .getLiveRoomRanking(userId, type, time, 1)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Makes a request only when a token is stored.
     */
    override fun loadMore() {
        nextCallback?.let { call->
            val subscriber = object : ApiSubscriber<PartyRankingList>(){
                override fun onData(result: PartyRankingList?) {
                    if (result != null) {
                        if (!TextUtils.isEmpty(result.callback)) {
                            nextCallback = result.callback
                            view?.setLoadMoreEnabled(true)
                        } else {
                            view?.setLoadMoreEnabled(false)
                        }
                        // Positions continue from the rows already in the list, so later pages
                        // carry on the numbering. No
                        // first-place row is built here.
                        result.userList.forEach { bean ->
                            val position = items.size
                            // With 20 rows already loaded, the next three users get positions 20,
                            // 21 and 22, because each add grows the list.
                            items.add(
                                LiveRankCommonComponent.LiveChannelInfo(
                                    position,
                                    bean,
                                    type,
                                    result.scoreType
                                )
                            )
                        }
                        // Passes the whole accumulated list again, even when the page added
                        // nothing.
                        view?.showRankList(items)
                    }
                }

                override fun onFinish() {
                    view?.onLoadFinish()
                }

                // Errors are dropped here, so only onFinish reaches the view.
                override fun showError(errorCode: Int, message: String) { }

                override fun onNetworkError() { }

            }
            LiveApiRepository
                .getLiveRoomMoreRanking(call)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
            addDisposable(subscriber.disposable)
        }
    }
}
