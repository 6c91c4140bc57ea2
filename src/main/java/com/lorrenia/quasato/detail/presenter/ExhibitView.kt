/*
 * View contract for the exhibit list. Through it the presenter drives item selection, like and
 * progress state, list contents and paging, the loading, empty and error screens, the share and
 * comment sheets, and item removal or refresh.
 */
package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.player.data.PlayerData
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

interface ExhibitView : MvpView {
    /**
     * checked defaults to true, so a one-argument call marks the item as checked.
     */
    fun onItemChecked(position: Int, checked: Boolean = true)

    fun updateItemState(position: Int, selected: Boolean, from: Int, to: Int)

    fun onPlayDataChanged(data: PlayerData)

    fun showShare(tweet: TweetContainerBean, position: Int, mediaType: Int, source: Int, logParams: MutableMap<String, Any>, trendLog: TweetTrendLogBean)

    fun openComment(tweet: TweetContainerBean, position: Int, logParams: MutableMap<String, Any>, trendLog: TweetTrendLogBean)

    fun showToast(message: String)

    fun showList(items: List<Any>, hasMore: Boolean)

    fun onItemLiked(position: Int, liked: Boolean)

    fun onItemProgress(tweet: TweetContainerBean, position: Int, progress: Int)

    fun showLoading(show: Boolean)

    fun showEmpty()

    fun setLoadMoreEnabled(enabled: Boolean)

    fun showNetworkError()

    fun showApiError()

    fun scrollToNext()

    fun closePage()

    fun removeItem(tweet: TweetContainerBean)

    fun refreshItem(tweet: TweetContainerBean)
}
