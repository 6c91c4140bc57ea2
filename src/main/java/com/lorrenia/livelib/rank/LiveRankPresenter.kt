/*
 * Loads one ranking board for a given type, time and user, turning each returned user into a row
 * for the attached view. refresh fetches the first batch, replaces the rows and stores the tips
 * and callback token; loadMore sends that token to fetch the next batch and appends to the same
 * list. Both enable load more only when the response carries a non-empty callback, and both end
 * the view's loading state in onFinish.
 */
package com.lorrenia.livelib.rank

import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.component.LiveRankCommonComponent
import com.lorrenia.livelib.component.LiveRankFirstComponent
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.online.bean.PartyRankingList

class LiveRankPresenter(val type: String, private val time: String, private val userId: String) : RankPresenter() {

    /**
     * Continuation token from the latest response; it is kept unchanged when a response has none,
     * and load more is disabled instead.
     */
    private var callback: String? = null
    private var tips: String? = null
    private val rankList = ArrayList<Any>()

    /**
     * Turns each literal backslash-and-n pair in the server tips into a real line break; with no
     * tips the rule text is an empty string.
     */
    override val ruleText: String
        get() = tips?.replace("\\n", "\n") ?: ""


    override fun refresh() {

        val apiSubscriber = object : ApiSubscriber<PartyRankingList>() {
            override fun onData(rankingList: PartyRankingList?) {
                rankingList?.let {
                    tips = it.tips

                    if (!TextUtils.isEmpty(it.callback)) {
                        callback = it.callback
                        view?.setLoadMoreEnabled(true)
                    } else {
                        view?.setLoadMoreEnabled(false)
                    }

                    // Cleared first so a refresh replaces rather than extends the rows; only the
                    // first user becomes a LiveRankFirstComponent row, the rest become common
                    // rows.
                    rankList.clear()
                    it.userList.forEachIndexed { index, rankUserBean ->
                        if (index == 0) {
                            rankList.add(LiveRankFirstComponent.LiveChannelConfig(index, rankUserBean, type, it.scoreType))
                        } else {
                            rankList.add(LiveRankCommonComponent.LiveChannelInfo(index, rankUserBean, type, it.scoreType))
                        }
                    }

                    // An empty user list shows the no-more-data state instead of an empty list.
                    if (rankList.isEmpty()) {
                        view?.showNoMoreData()
                    } else {
                        view?.showRankList(rankList)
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
                view?.showNetworkError()
            }
        }

        LiveApiRepository.api.getLiveRank(type, time, 1, userId).compose(RxCache.passThroughTransformer()).subscribe(apiSubscriber)
        addDisposable(apiSubscriber.disposable)
    }

    override fun loadMore() {
        val apiSubscriber = object : ApiSubscriber<PartyRankingList>() {
            override fun onData(rankingList: PartyRankingList?) {
                rankingList?.let {
                    this@LiveRankPresenter.view?.loadMoreIfAtEnd()
                    if (!TextUtils.isEmpty(it.callback)) {
                        callback = it.callback
                        this@LiveRankPresenter.view?.setLoadMoreEnabled(true)
                    } else {
                        view?.setLoadMoreEnabled(false)
                    }
                    // Indexes continue from the current list size: after 20 rows the next batch is
                    // numbered 20, 21 and so on, and every appended row uses the common component.
                    it.userList.forEachIndexed { index, rankUserBean ->
                        rankList.add(LiveRankCommonComponent.LiveChannelInfo(rankList.size, rankUserBean, type, it.scoreType))
                    }
                    // Passes the whole accumulated list, not just the new batch.
                    view?.showRankList(rankList)
                }
            }

            override fun onFinish() {
                view?.onLoadFinish()
            }

            override fun showError(errorCode: Int, message: String) {
            }

            override fun onNetworkError() {
            }
        }

        LiveApiRepository.api.getLiveRankMore(callback).compose(RxCache.passThroughTransformer()).subscribe(apiSubscriber)
        addDisposable(apiSubscriber.disposable)
    }
}
