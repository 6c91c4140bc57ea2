/*
 * Shows the explore tab of the trend feed as a list of tweets with music audio, music video and
 * plain video items. The presenter comes from getRootFrameLayout, the row adapter is built in
 * onStopCapture from three lazily made action handlers, and appendItems filters each incoming
 * batch before the base class shows it. On resume the list scrolls to the item whose recording is
 * playing, if the player's page tag equals this page's name, and then rechecks which rows are
 * visible. Becoming unhidden starts a one-second timer that may ask the float player to load music
 * and marks explore as enabled.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.view.recyclerview.trace.checkComponentVisiblePosition
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.player.canPlayCurrentList
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.player.playlist.toMediaSource
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.event.CommentEvent
import com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment
import com.lorrenia.quasato.trend.adapter2.TrendTweetAdapter
import com.lorrenia.quasato.trend.bean.TrendRecordEntranceViewModel
import com.lorrenia.quasato.trend.bean.TrendRecordingPublishBarViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.familycover.MomentExperienceSubpage
import com.lorrenia.quasato.trend.tweetaction.TrendTweetActionHandler
import com.lorrenia.quasato.trend.tweetaction.TrendTweetActions2
import com.lorrenia.quasato.trend.tabchannel.TabCategory
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.view.presenter.BindingAdapter
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class TrendExploreFragment : TrendTabBaseFragment() {

    @Suppress("HasPlatformType")
    companion object {
        /**
         * The tab is put in the arguments bundle under "trend_tabs", so Android restores it when
         * it recreates the fragment.
         */
        fun newInstance(tab: TabCategory) = TrendExploreFragment().apply {
            arguments = Bundle().apply {
                putParcelable("trend_tabs", tab)
            }
        }
    }

    /**
     * Bound lazily from the fragment's view, so it may only be touched once the view exists, as in
     * onViewCreated.
     */
    private val topLine: View by bindView(R.id.top_line)

    /**
     * Each handler is built on first use, which reads the presenter, so none may be touched before
     * the presenter is created; page, source and topic come from the presenter, the last page name
     * from this fragment.
     */
    private val mTrendTweetMusicAudioSocialImpl by lazy {
        TrendTweetActionHandler<TrendTweetMusicAudioViewModel>(
            presenter.getPageName(),
            presenter.getSourceName(),
            presenter.getTopicId(),
            getPageName(),
            QuasaToApplication.getApplicationComponent().httpClient,
            fragmentManager
        )
    }

    private val mTrendTweetMusicVideoSocialImpl by lazy {
        TrendTweetActionHandler<TrendTweetMusicVideoViewModel>(
            presenter.getPageName(),
            presenter.getSourceName(),
            presenter.getTopicId(),
            getPageName(),
            QuasaToApplication.getApplicationComponent().httpClient,
            fragmentManager
        )
    }

    /**
     * Unlike the two handlers above, this one is not given the fragment's own page name.
     */
    private val mTrendTweetVideoInteractionSocialImpl by lazy {
        TrendTweetActions2(
            presenter.getPageName(),
            presenter.getSourceName(),
            presenter.getTopicId(),
            QuasaToApplication.getApplicationComponent().httpClient,
            fragmentManager
        )
    }

    /**
     * A new MomentExperienceSubpage is made on each call through getRootFrameLayout.
     */
    override fun createPresenter(): BasePresenter<*> {
        return getRootFrameLayout()
    }

    open fun getRootFrameLayout(): MomentExperienceSubpage {
        return MomentExperienceSubpage()
    }

    override fun onStopCapture(): BindingAdapter {
        // This version's feed adapter takes the audio, music video and video handlers; rows are
        // tagged with the page name, with no publish bars and no auto play.
        return TrendTweetAdapter(
            mTrendTweetMusicAudioSocialImpl,
            mTrendTweetMusicVideoSocialImpl,
            mTrendTweetVideoInteractionSocialImpl,
            null,
            null,
            null,
            false,
            getPageName(),
            getLogParams()
        )
    }

    // Only original (non-repost) tweets and the list's helper items are shown on this page.
    override fun appendItems(models: List<Any>, shouldAnimate: Boolean) {
        // Keeps the order of the input. A tweet model with a repost set is dropped, e.g.
        // [audio(repost=null), video(repost=x), NoMoreDataItem] becomes [audio, NoMoreDataItem];
        // any type not named here is dropped too.
        val newModels = mutableListOf<Any>().apply {
            addAll(
                models.filter {
                    it is TrendTweetMusicAudioViewModel && it.repost == null ||
                            it is TrendTweetMusicVideoViewModel && it.repost == null ||
                            it is TrendTweetVideoViewModel && it.repost == null ||
                            it is CommonHeaderComponent.LoadMoreItem ||
                            it is CommonFooterComponent.NoMoreDataItem ||
                            it is TrendTweetPublishBarViewModel ||
                            it is TrendRecordingPublishBarViewModel ||
                            it is TrendRecordEntranceViewModel
                }
            )
        }
        super.appendItems(newModels, shouldAnimate)
    }

    override fun onResume() {
        super.onResume()
        scrollToPlayingPosition()

        // Posted so the visibility check runs later on the main thread, after the scroll request
        // above, rather than inside onResume.
        getRecyclerView().post {
            getRecyclerView().checkComponentVisiblePosition()
        }
    }

    // Scrolls to the music item whose recording is the one currently playing.
    private fun scrollToPlayingPosition() {
        // All three must hold: the presenter allows locating, the current list may play, and the
        // list being played was tagged with this page's name.
        if (presenter.isLocatePlayingEnabled() && canPlayCurrentList() && PlayDataManager.getPageTag() == getPageName()) {
            var scrollIndex = -1
            if (!adapter.items.isNullOrEmpty()) {
                // For a list [LoadMoreItem, video, audio whose recording is playing] the result is
                // 2; plain video rows never match, and -1 means no match, so nothing scrolls.
                scrollIndex = adapter.items.indexOfFirst {
                    if (it !is TrendTweetMusicVideoViewModel && it !is TrendTweetMusicAudioViewModel) {
                        return@indexOfFirst false
                    }
                    it as TrendBaseTweetViewModel
                    // A repost's own recording is used when the tweet carries one.
                    val mediaItem = if (it.tweetBean?.repost != null)
                        it.tweetBean?.repost?.recoding?.toMediaSource(null)
                    else
                        it.tweetBean?.recoding?.toMediaSource(null)
                    // With nothing playing the compared id is an empty string; a tweet with no
                    // recording gives false.
                    mediaItem?.isSameMedia(PlayDataManager.getCurrentMedia()?.getMediaId() ?: "") ?: false
                }
            }
            if (scrollIndex > -1) {
                getRecyclerView().scrollToPosition(scrollIndex)
            }
        }
    }

    override fun getPreloadStartIndex(): Int {
        // Preload uses only fully visible rows, while image preload below also counts partly
        // visible ones. The super value is used only when no layout manager is set; with no
        // visible row the manager returns -1, not null.
        return (getRecyclerView().layoutManager as LinearLayoutManager?)?.findFirstCompletelyVisibleItemPosition() ?: super.getPreloadStartIndex()
    }

    override fun getPreloadEndIndex(): Int {
        return (getRecyclerView().layoutManager as LinearLayoutManager?)?.findLastCompletelyVisibleItemPosition() ?: super.getPreloadEndIndex()
    }

    override fun getPreloadImageStart(): Int {
        return (getRecyclerView().layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() ?: super.getPreloadImageStart()
    }

    override fun getPreloadImageEnd(): Int {
        return (getRecyclerView().layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition() ?: super.getPreloadImageEnd()
    }

    override fun isPreloadEnabled(): Boolean {
        // The switch is shared with the following tab.
        return TrendFollowingFragment.isPreloadOpen()
    }

    override fun showEmptyView() {
        getContentContainer().setEmptyViewMsg(ResourceUtils.getString(R.string.trend_no_content_tips))
        getContentContainer().showEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topLine.visibility = View.VISIBLE
    }

    /**
     * Non-null while a timer is pending or has fired since the fragment was last shown, so
     * repeated show calls start only one timer.
     */
    private var hiddenTimerDisposable: Disposable? = null

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Hiding within the second cancels the pending timer; clearing the field lets the next
            // show start a new one.
            hiddenTimerDisposable?.dispose()
            hiddenTimerDisposable = null
        } else {
            if (hiddenTimerDisposable == null) {
                // With no scheduler given, RxJava runs this callback on its computation scheduler,
                // not the main thread.
                hiddenTimerDisposable = Observable.timer(1, TimeUnit.SECONDS).subscribe {
                    // The float player's manager (held by the main page) loads its music list
                    // and starts it when it hears this event; a list that is queued already
                    // is left as it is.
                    if (PlayDataManager.isEmpty()) {
                        RxBus.getInstance().post(CommentEvent())
                    }
                    // Set each time the timer fires, whether or not the event was posted.
                    UserPreferences.enableExplore = true
                }
            }
        }
    }

    override fun getPageName(): String {
        return "trend_explore"
    }
}
