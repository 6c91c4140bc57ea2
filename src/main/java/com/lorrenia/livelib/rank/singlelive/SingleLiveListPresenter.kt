/*
 * Loads the ranking for one live session and pages through it, using the same
 * refresh-then-loadMore cycle as the overall presenter. refresh fetches by user and live ID with
 * the type fixed to "send", rebuilds items and stores the callback token. loadMore sends the token
 * back and appends the rows it returns. When refresh gets a non-empty list, it also passes the
 * response's description to the view. Request disposables go to the base presenter through
 * addDisposable.
 */
package com.lorrenia.livelib.rank.singlelive

import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.component.LiveRankCommonComponent
import com.lorrenia.livelib.component.LiveRankFirstComponent
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.online.bean.PartyRankingList

class SingleLiveListPresenter(
    private var userId: Long,
    private var liveId: Long
): SingleLivePresenter() {


    /**
     * Holds the token for the next page; loadMore does nothing while it is null.
     */
    private var nextCallback: String? = null
    private val items = ArrayList<Any>()


    override fun refresh() {
        val subscriber = object : ApiSubscriber<PartyRankingList>() {
            override fun onData(result: PartyRankingList?) {
                if (result != null) {
                    // An empty or null callback turns load-more off without clearing the stored
                    // token.
                    if (!TextUtils.isEmpty(result.callback)) {
                        nextCallback = result.callback
                        view?.setLoadMoreEnabled(true)
                    } else {
                        view?.setLoadMoreEnabled(false)
                    }

                    // Rebuilding from scratch stops a refresh from stacking onto earlier pages.
                    items.clear()
                    // Index 0 becomes the first-place config row and every other user becomes a
                    // common row, and all rows are tagged "send".
                    result.userList
                        .forEachIndexed { index, bean ->
                            if (index == 0) { //第一个是富豪
                                items.add(
                                    LiveRankFirstComponent.LiveChannelConfig(
                                        index,
                                        bean,
                                        "send",
                                        result.scoreType
                                    )
                                )
                            } else {
                                items.add(
                                    LiveRankCommonComponent.LiveChannelInfo(
                                        index,
                                        bean,
                                        "send",
                                        result.scoreType
                                    )
                                )
                            }
                        }
                    // When there are no users, the view shows the no-data state and no description
                    // is sent.
                    if (items.isEmpty()) {
                        view?.showNoMoreData()

                    } else {
                        view?.showRankList(items)
                        view?.setDescription(result.description)
                    }
                }
            }

            override fun onFinish() {
                view?.onLoadFinish()
            }

            override fun showError(errorCode: Int, message: String) {
                view?.showError(errorCode, message)
            }

            // A network failure on refresh disposes the view, while loadMore ignores network
            // failures.
            override fun onNetworkError() {
                view?.dispose()
            }
        }
        // The "send", "current" and 1 arguments are fixed, so only the two IDs vary between
        // requests.
        LiveApiRepository
            .getLiveRoomFinishTopGiftRanking(userId, liveId, "send", "current", 1)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun loadMore() {
        // Makes no request unless a token is stored.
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
                        // Positions continue from the rows already loaded, and all rows are common rows.
                        val offset = items.size
                        // The offset is read once before the loop, so with 20 rows loaded and
                        // three users returned, the new positions are 20, 21 and 22.
                        result.userList.forEachIndexed { index, bean ->
                            val position = offset + index
                            items.add(
                                LiveRankCommonComponent.LiveChannelInfo(
                                    position,
                                    bean,
                                    "send",
                                    result.scoreType
                                )
                            )
                        }
                        // Shows the full accumulated list again, and later pages do not update the
                        // description.
                        view?.showRankList(items)
                    }
                }

                override fun onFinish() {
                    view?.onLoadFinish()
                }

                // Errors are swallowed, so only onFinish reaches the view.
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
