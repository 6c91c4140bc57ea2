package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

/**
 * The exhibit page as VideoPlayerPresenter drives it.
 */
interface VideoPlayerView : MvpView {
    fun setLoading(value: Boolean)

    /** The page title. */
    fun onMessage(value: String)

    /** The progress controls of the current item. */
    fun showEmpty()

    fun showError()

    /** The title and summary of the current item. */
    fun hideLoading()

    fun onRefreshComplete()

    /** @param value whether more items may be loaded */
    fun showList(data: List<Any>, value: Boolean)

    fun setRefreshEnabled(enabled: Boolean)

    /** Scrolls to the item; checked = false jumps there without a smooth scroll. */
    fun onItemChecked(position: Int, checked: Boolean = true)

    /** The loading state of one item. */
    fun onItemUnchecked(position: Int, checked: Boolean)

    fun onItemChangedWithProgress(position: Int, playing: Boolean, duration: Int, progress: Int)

    /** Opens the comments of the item. */
    fun onItemLiked(origin: TweetContainerBean)

    /** Opens the gift ranking. */
    fun onLoadComplete()

    /** Opens the download panel of the item. */
    fun onPlayStop(origin: TweetContainerBean, position: Int, params: MutableMap<String, Any?>, log: TweetTrendLogBean?)

    /** Opens the share panel of the item. */
    fun onPlayStart(origin: TweetContainerBean, positionX: Int, positionY: Int, viewHeight: Int, params: MutableMap<String, Any?>, log: TweetTrendLogBean?)

    /** Joins the collab of the playing media. */
    fun onPlayerItem(media: MediaItem)

    /** Opens the item's own detail page. */
    fun onItemFollowed(origin: TweetContainerBean)

    /** Opens the repost panel of the item. */
    fun onItemUpdated(origin: TweetContainerBean, positionX: Int, positionY: Int)
}
