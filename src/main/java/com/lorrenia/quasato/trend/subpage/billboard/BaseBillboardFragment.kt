/*
 * A base for the list page of one billboard tab. Its presenter builds the first-page URL from the
 * "firstUrl" argument plus a country parameter. onVisibilityChanged hands loading to
 * onPageVisible. After 100 ms, onPageVisible checks that the parent TrendBillboardFragment still
 * shows this page, then calls the base class's visibility handler and sets isLoaded. Clicking a
 * tweet plays its recording, or the repost's recording when there is a repost. The click also
 * gives the adapter's items to PlayDataManager under channelKey.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.os.Bundle
import android.view.View
import com.lorrenia.common.view.decoration.SpaceItemDecoration2
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserPreferences

abstract class BaseBillboardFragment : BaseListFragment<Any, BillboardContract, BillboardPresenter>(), BillboardContract {

    companion object

    /**
     * Subclasses may supply a decoration; the default null means onViewCreated adds none.
     */
    open val itemDecoration: SpaceItemDecoration2?
        get() = null
    /**
     * Serves as both the play request key and the page tag when a tweet is clicked; empty unless a
     * subclass overrides it.
     */
    open val channelKey: String
        get() = ""

    /**
     * The presenter receives a function rather than a string, so the URL is rebuilt on each call
     * and picks up a changed country.
     */
    override fun createPresenter(): BillboardPresenter =
        BillboardPresenter { onMore() }

    open fun onMore(): String {
        var paramsStr = "billboard_country="
        // The saved billboard country is used; when it is empty, the user's country code is used
        // instead.
        paramsStr += if (AppPreferences.instance.billBoardCountry.isEmpty())
            UserPreferences.countryCode
        else
            AppPreferences.instance.billBoardCountry

        // For example, firstUrl "X" with country "US" gives
        // "X?page=1&page_size=19&billboard_country=US". With no argument the prefix is empty.
        return (arguments?.getString("firstUrl") ?: "") + "?page=1&page_size=19&$paramsStr"
    }

    /**
     * Set only by the deferred load in onPageVisible; nothing in this class clears it, so later
     * visibility changes load nothing unless reload is true.
     */
    var isLoaded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemDecoration?.let { recyclerView.addItemDecoration(it) }
        recyclerView.setBackgroundColor(ResourceUtils.getColor(R.color.common_page_bg_f7))
    }

    /** The list's own load on becoming visible goes through [onPageVisible]. */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) onPageVisible(false)
    }

    open fun onPageVisible(reload: Boolean) {
        // reload forces a load even after the first one; without it, a page that has already
        // loaded schedules nothing.
        if ((reload || !isLoaded) && view != null) {
            // Only load when this page is still the one shown by the parent billboard
            recyclerView.postDelayed({
                if ((parentFragment as TrendBillboardFragment?)?.currentFragment == this) {
                    // Checked again because, during the 100 ms delay, the view may have been
                    // destroyed or another call may already have loaded the page.
                    if ((reload || !isLoaded) && view != null) {
                        // Calls the base class's handler directly; calling this class's override
                        // would only schedule onPageVisible again.
                        super.onVisibilityChanged(true)
                        isLoaded = true
                    }
                }
            }, 100)
        }
    }

    override fun showEmpty() {
        super.showEmpty()
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.trend_no_content_tips))
    }

    override fun showNetworkError() {
        super.showNetworkError()
        contentContainer.setWarningMessage(ResourceUtils.getString(R.string.network_error))
    }

    override fun showErrorMessage(error: String) {
        super.showErrorMessage(error)
        contentContainer.setWarningMessage(ResourceUtils.getString(R.string.trend_no_content_tips))
    }

    override fun onExtraItems(items: List<Any>) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    val itemClickListener: TweetClickListener = object : TweetClickListener {
        // A null recording skips both playing and the playlist update. The list position serves as
        // the log position and as the play request index.
        override fun onTweetClicked(tweetBean: TweetBean, position: Int) {
            (if (tweetBean.repost != null) tweetBean.repost?.recoding else tweetBean.recoding)?.also { recoding ->
                playRecording(recoding, 0, TweetTrendLogBean(pageName, "$position", tweetBean.grade, tweetBean.rInfo, null))
                // Registers every adapter item as the playlist source, tagged with channelKey,
                // starting at the clicked position.
                PlayDataManager.onPlayerListAdd(
                    playerListAddDataEvent = PlayRequestEvent(this@BaseBillboardFragment.channelKey, position),
                    mediaSourceList = null,
                    pageTag = this@BaseBillboardFragment.channelKey,
                    sourceData = adapter.items)
            }
        }
    }

    private fun playRecording(recordings: Recordings?, repeatCount: Int, trendLogBean: TweetTrendLogBean) {
        if (recordings == null) return
        // The config takes its log record from pageName and sourceName, always autoplays, and uses
        // the repeat count passed in, which is 0 from a click.
        val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(pageName, sourceName)).apply {
            isAutoPlay = true
            this.repeatCount = repeatCount
            this.trendLog = trendLogBean
        }
        PlayerFacade.playRecording(recordings, config, pageName)
    }
}
