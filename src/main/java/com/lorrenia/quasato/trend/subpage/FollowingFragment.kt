/*
 * Shows the following feed as one trend tab. The feed URL is written into the tab in newInstance,
 * stored in the arguments, and read back in createPresenter, whose presenter supplies the page,
 * source and topic names that the row adapter gets. On resume, if the player's page tag is this
 * page's name, the list scrolls to the row whose recording is playing. Each stopRefresh drops a
 * banner down, then hides it after 3 seconds through a handler that onDestroy clears. The preload
 * ranges come from the rows the linear layout manager reports as visible.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.network.interceptor.PlaceholderInterceptor
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.event.RangeEvent
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.player.canPlayCurrentList
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.player.playlist.toMediaSource
import com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment
import com.lorrenia.quasato.view.presenter.BindingAdapter
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.trend.bean.TrendTweetMusicAudioViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicVideoViewModel
import com.lorrenia.quasato.trend.familycover.TrendTabSubpage
import com.lorrenia.quasato.trend.tabchannel.TabCategory

class FollowingFragment : TrendTabBaseFragment() {
    companion object Factory {
        /**
         * Whatever callback the tab had is replaced by the following feed URL. A null tab is
         * stored as null under the same key.
         */
        fun newInstance(tab: TabCategory?): FollowingFragment {
            val fragment = FollowingFragment()
            val args = Bundle()
            tab?.callback = PlaceholderInterceptor.applyPlaceholders("${TrendPagerAdapter.baseUrl}/sm/feeds/following")
            args.putParcelable("trend_tabs", tab)
            fragment.arguments = args
            return fragment
        }
    }

    private val mNoNewContentTips: View by bindView(R.id.no_new_content_tips)
    private val topLine: View by bindView(R.id.top_line)

    /**
     * Bound to the activity's main looper on first use. If no activity is attached then, lazy
     * keeps the null, so posts and clears are skipped for this fragment's life.
     */
    private val mTipsHandle: Handler? by lazy {
        activity?.let { Handler(it.mainLooper) }
    }

    override fun getPageName(): String {
        // getTopicTwoRowAudioImpl compares this with PlayDataManager.getPageTag(), so changing it
        // changes when the scroll-to-playing step runs.
        return "trend_following"
    }

    fun getRootFrameLayout(): TrendTabSubpage {
        return TrendTabSubpage()
    }

    //创建 presenter
    override fun createPresenter(): BasePresenter<*> {
        // The tab is set at once: the rows' handlers below take the page name that it gives.
        return getRootFrameLayout().apply { trendTab = arguments?.getParcelable("trend_tabs") }
    }

    // The rows' handlers, on this tab's log names.
    private val tabPresenter get() = mPresenter as TrendTabBasePresenter
    /**
     * A getter, so the client is fetched from the application component on each read.
     */
    private val httpClient get() = QuasaToApplication.getApplicationComponent().httpClient

    /**
     * The feed's rows (recordings, music videos, videos, pictures and text) through the trend
     * delegates in their first layout.
     */
    override fun onStopCapture(): BindingAdapter =
            trendRowsAdapter(tabPresenter.getPageName(), tabPresenter.getSourceName(), tabPresenter.getTopicId(), httpClient, fragmentManager)

    override fun onVisibleChanged(visible: Boolean) {
        super.onVisibleChanged(visible)
        // Foreground follows the page's visibility on every visibility change.
        // Only becoming visible clears the following count.
        UnReadNumManager.setForeground(visible)
        if (visible) {
            UnReadNumManager.getTotalUnread().clearFollowingCount()
        }
    }

    override fun onResume() {
        super.onResume()
        getTopicTwoRowAudioImpl()
    }

    /**
     * Only music video and music audio rows are checked. A repost's recording is used in place of
     * the tweet's own. For rows [text, picture, audio playing the current URL], position reaches
     * 2, the loop breaks, and the list scrolls to 2. With no match, isScrolled stays false and
     * nothing scrolls.
     */
    private fun getTopicTwoRowAudioImpl() {
        if (UserManager.isLoggedIn() && canPlayCurrentList() && PlayDataManager.getPageTag() == getPageName()) {
            val adapterItems = adapter.items
            if (!adapterItems.isNullOrEmpty()) {
                var isScrolled = false
                var position = -1
                for (item in adapterItems) {
                    position++
                    if (item is TrendTweetMusicVideoViewModel || item is TrendTweetMusicAudioViewModel) {
                        val tweetViewModel = item as TrendBaseTweetViewModel
                        val mediaItem = if (tweetViewModel.tweetBean?.repost != null) {
                            tweetViewModel.tweetBean?.repost?.recoding?.toMediaSource(null)
                        } else {
                            tweetViewModel.tweetBean?.recoding?.toMediaSource(null)
                        }
                        // With no current media the URL is compared as an empty string, and a null
                        // media item never matches.
                        if (mediaItem?.matches(PlayDataManager.getCurrentMedia()?.getCurrentUrl() ?: "") == true) {
                            isScrolled = true
                            break
                        }
                    }
                }
                if (position > -1 && isScrolled) {
                    // 该传 position
                    recyclerView.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * Only runs while attached, because it touches views and animations.
     */
    override fun stopRefresh() {
        if (isAdded) {
            // Clears any pending hide, so an earlier refresh's 3 second timer cannot hide this
            // refresh's banner early.
            mTipsHandle?.removeCallbacksAndMessages(null)
            mNoNewContentTips.setOnClickListener(FollowingClickListener)
            // If the banner is already showing, it is not animated in again. Only its hide timer
            // restarts.
            if (mNoNewContentTips.visibility != View.VISIBLE) {
                val animation = AnimationUtils.loadAnimation(App.INSTANCE, R.anim.top_to_down_enter)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        mNoNewContentTips.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
                mNoNewContentTips.startAnimation(animation)
            }
            // The hide runs only if the banner is still visible after 3000 ms. GONE is set when
            // the exit animation ends, so the view stays in place while it slides out.
            mTipsHandle?.postDelayed({
                try {
                    if (mNoNewContentTips.visibility == View.VISIBLE) {
                        val animation = AnimationUtils.loadAnimation(App.INSTANCE, R.anim.top_to_up_exit)
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {

                            }

                            override fun onAnimationRepeat(animation: Animation) {

                            }

                            override fun onAnimationEnd(animation: Animation) {
                                mNoNewContentTips.visibility = View.GONE
                            }
                        })
                        mNoNewContentTips.startAnimation(animation)
                    }
                } catch (e: Exception) {
                }
            }, 3000)
        }
    }

    /**
     * The `return` inside let leaves the function at once. super is used only when the recycler
     * view or its layout manager is null. Data preload uses fully visible rows, and image preload
     * below uses partly visible ones. With row 3 partly visible, rows 4 to 6 fully visible and row
     * 7 partly visible, data covers 4..6 and images cover 3..7.
     */
    override fun getPreloadStartIndex(): Int {
        return this.recyclerView?.layoutManager?.let {
            val layoutManager = it as LinearLayoutManager
            return layoutManager.findFirstCompletelyVisibleItemPosition()
        } ?: super.getPreloadStartIndex()
    }

    override fun getPreloadEndIndex(): Int {
        return this.recyclerView?.layoutManager?.let {
            val layoutManager = it as LinearLayoutManager
            return layoutManager.findLastCompletelyVisibleItemPosition()
        } ?: super.getPreloadEndIndex()
    }

    override fun getPreloadImageStart(): Int {
        return this.recyclerView?.layoutManager?.let {
            val layoutManager = it as LinearLayoutManager
            return layoutManager.findFirstVisibleItemPosition()
        } ?: super.getPreloadImageStart()
    }

    override fun getPreloadImageEnd(): Int {
        return this.recyclerView?.layoutManager?.let {
            val layoutManager = it as LinearLayoutManager
            return layoutManager.findLastVisibleItemPosition()
        } ?: super.getPreloadImageEnd()
    }

    override fun isPreloadEnabled(): Boolean {
        return TrendFollowingFragment.isPreloadOpen()
    }

    override fun showEmptyView() {
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.trend_no_content_tips))
        contentContainer.showEmpty()
    }


    /**
     * Drops the pending hide, so it cannot touch the banner after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTipsHandle?.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topLine.visibility = View.VISIBLE
    }

    /**
     * A single shared listener with no state. Each banner tap posts RangeEvent(2) on the RxBus.
     */
    internal object FollowingClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            RxBus.getInstance().post(RangeEvent(2))
        }
    }

}
