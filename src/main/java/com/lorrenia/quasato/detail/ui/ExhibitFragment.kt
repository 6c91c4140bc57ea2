/*
 * Drives a vertically snapping list of tweet exhibits and relays what happens in it to a
 * VideoPlayerPresenter and to the RxBus event stream. onCreate builds the adapter from an
 * empty-state component and three item binders, each given this fragment as its callback target,
 * and registers this fragment with the snap helper and the load-more helper; onViewCreated then
 * attaches adapter and helpers to the RecyclerView, so it relies on onCreate having run first.
 * Item callbacks mostly forward straight to the presenter, while snap and display changes are
 * rebroadcast as Exhibit*Event objects carrying presenter.playerState. Share, repost and download
 * dialogs are shown on childFragmentManager.
 */
package com.lorrenia.quasato.detail.ui

import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareParamsFactory
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.common.utils.share.ShareAvailability
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.detail.adapter.AudioExhibitAdapter
import com.lorrenia.quasato.detail.adapter.ExhibitEmptyComponent
import com.lorrenia.quasato.detail.adapter.ExhibitVideoBinder
import com.lorrenia.quasato.detail.adapter.PreludeAdapter
import com.lorrenia.quasato.detail.adapter.TweetExhibitAdapter
import com.lorrenia.quasato.detail.adapter.TweetExhibitDelegate
import com.lorrenia.quasato.detail.event.ExhibitLoadingEvent
import com.lorrenia.quasato.detail.presenter.VideoPlayerPresenter
import com.lorrenia.quasato.detail.presenter.VideoPlayerView
import com.lorrenia.quasato.detail.presenter2.ExhibitPresenterImpl
import com.lorrenia.quasato.general.view.loadmore.LoadMoreHelper
import com.lorrenia.quasato.lofter.post.panel.RepostDialogFragment
import com.lorrenia.quasato.playdetail.CollabSnapHelper
import com.lorrenia.quasato.playdetail.PlayDetailActivity
import com.lorrenia.quasato.playdetail.event.ExhibitControlDisplayEvent
import com.lorrenia.quasato.playdetail.event.ExhibitProgressEvent
import com.lorrenia.quasato.playdetail.event.ExhibitScrollEvent
import com.lorrenia.quasato.playdetail.event.ExhibitSummaryDisplayEvent
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareChannelHelper
import com.lorrenia.quasato.share.ShareParams2
import com.lorrenia.quasato.share.ui.PlayDetailShareDialog
import com.lorrenia.quasato.share.ui.ShareDownloadDialog
import com.lorrenia.quasato.share.ui.ShareVideoSwitchDialog
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

class ExhibitFragment : MvpPageFragment<VideoPlayerPresenter, VideoPlayerView>(),
        VideoPlayerView,
        TweetExhibitDelegate.SurfaceListener,
        PreludeAdapter.PreludeInteraction,
        CollabSnapHelper.SnapCallback,
        LoadMoreHelper.LoadMoreListener {
    /**
     * Set as the RecyclerView adapter in onViewCreated and given each new list in showList.
     */
    private val legoAdapter = c_2()
    /**
     * Snap helper for the list; its snapPosition gates onItemChecked and it reports snap progress
     * back through the SnapCallback methods below.
     */
    private val playDetailManager = CollabSnapHelper()
    private val eventBus = RxBus.getInstance()
    private val lytTitle by bindView<ViewGroup>(R.id.lyt_title)
    private val imbBackward by bindView<ImageView>(R.id.imb_backward)
    private val imbMore by bindView<ImageButton>(R.id.imb_more)
    private val txtTitle by bindView<TextView>(R.id.txt_title)
    private val lytTip by bindView<LinearLayout>(R.id.lyt_tip)
    private val rccRecycler by bindView<RecyclerView>(R.id.rcc_recycler)
    /**
     * Read once from the host activity's intent extras; null when the fragment is detached or the
     * key is absent, and because lazy caches its first result a null read stays null for the
     * fragment's lifetime.
     */
    private val dataSource: TweetTrendLogBean? by lazy {
        activity?.intent?.extras?.getParcelable("key_tweet_log_params")
    }
    /**
     * Holds the last share dialog built by the more button so onItemChecked can reach it after the
     * page changes.
     */
    private var shareFragment: PlayDetailShareDialog? = null
    private var lofterFragment: RepostDialogFragment? = null
    /**
     * Load-more helper; hasMore starts false in onViewCreated and is then driven by showList.
     */
    private val refreshHelper = LoadMoreHelper()

    /**
     * The host context must implement LogParamsInterface or this cast throws ClassCastException;
     * the presenter also receives the activity's intent.
     */
    override fun createPresenter(): VideoPlayerPresenter = ExhibitPresenterImpl(context as LogParamsInterface).apply {
        setIntent(activity?.intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One params map, filled from dataSource, is shared by all three item binders.
        val params = HashMap<String, Any?>()
        TweetTrendLogBean.CREATOR.toParams(params, dataSource)
        legoAdapter.apply {
            a(true)
            c(true)
            // Tapping the empty-state component only pauses the player.
            a(ExhibitEmptyComponent(View.OnClickListener {
                presenter.pausePlayer()
            }))
            a(AudioExhibitAdapter(context!!, params, this@ExhibitFragment))
            // The video and tweet binders take this fragment twice, once for each listener role
            // they need.
            a(ExhibitVideoBinder(context!!, params, this@ExhibitFragment, this@ExhibitFragment))
            a(TweetExhibitAdapter(context!!, params, this@ExhibitFragment, this@ExhibitFragment))
        }
        playDetailManager.addListener(this)
        refreshHelper.setListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_playdetail_exhibit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lytTip.setOnClickListener {
            // Tapping the tip asks the presenter to move to page 1.
            presenter.onPageChanged(1)
        }
        imbBackward.setOnClickListener {
            activity?.finish()
        }
        imbMore.setOnClickListener {
            val pageSource = context as LogParamsInterface
            // Chooses the share setup by the current tweet's type; any other type, or no current
            // tweet, leaves the button doing nothing.
            when (presenter.currentTweet?.tweetBean?.tweetType) {
                "video" -> {
                    val tweet = presenter.currentTweet?.tweetBean ?: return@setOnClickListener
                    val params = ShareParamsFactory.create(tweet)
                    // The first channel flag is true when the tweet, its repost or the repost's
                    // recording is a video, the second when the tweet or its repost is text, the
                    // third when the tweet is not public.
                    shareFragment = PlayDetailShareDialog.newInstance(false, true, pageSource.currentPageName, ArrayList(ShareChannelHelper.buildShareChannels(tweet.tweetType == "video" || tweet.repost?.tweetType == "video" || tweet.repost?.recoding?.isVideo() == true, tweet.tweetType == "text" || tweet.repost?.tweetType == "text", !tweet.isPublic, false, false)), params)
                    // The second argument is whether the current user owns the tweet.
                    shareFragment?.setupTweetOptions(3, tweet.userId == UserManager.currentUserId(), tweet)
                    // showAllowingStateLoss lets the dialog be committed even after the activity
                    // has saved its state, but only while the activity is still alive.
                    if (ActivityHelper.isActivityAlive(context)) shareFragment?.showAllowingStateLoss(childFragmentManager, "detail")
                }
                "record" -> {
                    val tweet = presenter.currentTweet?.tweetBean ?: return@setOnClickListener
                    val recording = tweet.recoding ?: return@setOnClickListener
                    val params = ShareHelper2.buildRecordingShareParams(recording)
                    // Share info is loaded only when the built params carry a record id in their
                    // extras.
                    params.extra?.getString(ShareParams2.recordIdKey)?.let {
                        ShareHelper2.loadShareInfo(it)
                    }
                    // A missing is_public counts as false, so a recording with no public flag is
                    // treated as non-public (third flag true); the text flag is always false here.
                    shareFragment = PlayDetailShareDialog.newInstance(false, true, pageSource.currentPageName, ArrayList(ShareChannelHelper.buildShareChannels(recording.isVideo == true, false, !(recording.recording?.is_public
                            ?: false), true, recording.isAudio)), params)
                    // Ownership is decided by the recording's user rather than the tweet's.
                    shareFragment?.setupRecordingOptions(0, recording.user.userID == UserManager.currentUserId(), recording.recording)
                    if (ActivityHelper.isActivityAlive(context)) shareFragment?.showAllowingStateLoss(childFragmentManager, PlayDetailShareDialog::class.java.simpleName)
                }
            }
        }
        rccRecycler.layoutManager = LinearLayoutManager(context)
        rccRecycler.adapter = legoAdapter
        playDetailManager.setRecyclerView(rccRecycler)
        refreshHelper.attach(rccRecycler)
        refreshHelper.setHasMore(false)
        // The tip appears only the first time: showing it clears the preference, so later views
        // start with it gone.
        lytTip.visibility = if (UserPreferences.isShowExhibitTip) {
            UserPreferences.isShowExhibitTip = false
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onReset() {}

    override fun onVisibilityChanged(value: Boolean) {
        super.onVisibilityChanged(value)
        // Becoming visible pauses the player; becoming hidden releases it.
        if (value) {
            presenter.pausePlayer()
        } else {
            presenter.releasePlayer()
        }
    }

    override fun setLoading(value: Boolean) {
        // No-op while detached, because there is no activity window to update.
        activity?.window?.let {
            DeviceUtils.updateWindow(it, value)
        }
    }

    override fun onMessage(value: String) {
        txtTitle.text = value
    }

    override fun showEmpty() {
        // showEmpty and showError post the same event type and differ only in the true/false flag.
        eventBus.post(ExhibitControlDisplayEvent(presenter.playerState, true))
    }

    override fun showError() {
        eventBus.post(ExhibitControlDisplayEvent(presenter.playerState, false))
    }

    override fun hideLoading() {
        eventBus.post(ExhibitSummaryDisplayEvent(presenter.playerState, true))
        // Restores the title bar to full opacity, undoing the fade started in onRefreshComplete.
        lytTitle.alpha = 1f
    }

    override fun onRefreshComplete() {
        eventBus.post(ExhibitSummaryDisplayEvent(presenter.playerState, false))
        // Fades the title bar from 1 to the fraction stored in R.fraction.exhibit_title_alpha,
        // using ObjectAnimator's default duration.
        val alphaValues = PropertyValuesHolder.ofFloat("alpha", 1f, ResourceUtils.getFraction(R.fraction.exhibit_title_alpha))
        ObjectAnimator.ofPropertyValuesHolder(lytTitle, alphaValues).start()
    }

    override fun showList(data: List<Any>, value: Boolean) {
        // The flag decides whether scrolling to the end may trigger onLoadMore again.
        refreshHelper.setHasMore(value)
        legoAdapter.b(data)
    }

    override fun setRefreshEnabled(enabled: Boolean) {
        // Stops and resets the load-more state in both cases; only the disabled case shows the
        // no-more toast.
        refreshHelper.stopLoading()
        refreshHelper.resetLoading()
        if (!enabled) {
            showToast(R.string.nomore_loading)
        }
    }

    override fun onItemChecked(position: Int, checked: Boolean) {
        // A position equal to the current snap position does nothing, so repeated checks of the
        // same item are ignored.
        if (playDetailManager.snapPosition != position) {
            // An unchecked move smooth-scrolls the list first, before the snap helper gets the
            // position and flag.
            if (!checked) rccRecycler.smoothScrollToPosition(position)
            playDetailManager.scrollToPosition(position, checked)
            // Any visible repost dialog is dismissed and any visible share dialog gets showError
            // when the page changes.
            lofterFragment?.takeIf { it.isVisible }?.dismissAllowingStateLoss()
            shareFragment?.takeIf { it.isVisible }?.showError()
        }
    }

    override fun onItemUnchecked(position: Int, checked: Boolean) {
        eventBus.post(ExhibitLoadingEvent(position, checked))
    }

    override fun onItemChangedWithProgress(position: Int, playing: Boolean, duration: Int, progress: Int) {
        eventBus.post(ExhibitProgressEvent(position, playing, duration, progress))
    }

    override fun onItemLiked(origin: TweetContainerBean) {
        // Video tweets open ContentActivity scrolled to comments, records open PlayDetailActivity
        // with the comment-rank action, and other types or a null context do nothing.
        when (origin.tweetBean?.tweetType) {
            "video" -> context
                    ?.let { context ->
                        origin.tweetBean?.tweetId?.let {
                            ContentActivity.start(context, it, origin, logData = dataSource, scrollToComment = true)
                        }
                    }
            "record" -> context
                    ?.let { context -> PlayDetailActivity.launch(context, "action_comment_rank", dataSource) }
        }
    }

    override fun onLoadComplete() {
        // Opens PlayDetailActivity with the gift-rank action and the same log data.
        context
                ?.let { context -> PlayDetailActivity.launch(context, "action_gift_rank", dataSource) }
    }

    override fun onPlayStop(
            origin: TweetContainerBean,
            position: Int,
            params: MutableMap<String, Any?>,
            log: TweetTrendLogBean?
    ) {
        // For a repost the URLs come from the reposted tweet, otherwise from the tweet itself;
        // videos without a mediaUrl are dropped, and a null chain gives an empty list. Example: a
        // repost whose original has two videos, one with a null URL, yields a one-item list.
        val videoUrls = (if (origin.tweetBean?.tweetType == "repost") origin.tweetBean?.repost else origin.tweetBean)
                ?.videos?.mapNotNull {
                    return@mapNotNull it.mediaUrl
                } ?: emptyList()
        // Id and stage name come from the same resolved tweet as the URLs; null values are removed
        // from params, so {a=1, b=null} becomes {a=1}, and nothing is shown if create returns
        // null.
        childFragmentManager.let { fm ->
            ShareDownloadDialog.create((if (origin.tweetBean?.tweetType == "repost") origin.tweetBean?.repost else origin.tweetBean)?.tweetId, (if (origin.tweetBean?.tweetType == "repost") origin.tweetBean?.repost else origin.tweetBean)?.user?.stageName, videoUrls, DownloadCallback(), true, log, params.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(), sourceName)
                    ?.showAllowingStateLoss(fm, ShareDownloadDialog::class.java.simpleName)
        }
    }

    /**
     * Nested rather than inner, so it keeps no reference to the fragment and only reports the
     * outcome by toast.
     */
    class DownloadCallback : ShareDownloadDialog.DownloadCallback {
        override fun onSuccess(paths: List<String>) {
            showToast(R.string.download_success)
        }

        override fun onError(msg: String) {
            showToast(R.string.download_failed_and_later)
        }
    }

    override fun onPlayStart(
            origin: TweetContainerBean,
            positionX: Int,
            positionY: Int,
            viewHeight: Int,
            params: MutableMap<String, Any?>,
            log: TweetTrendLogBean?
    ) {
        // With WhatsApp sharing enabled, videos open a switch dialog at the tap point and
        // recordings share straight to WhatsApp; otherwise the tweet detail sheet is shown for any
        // type.
        if (ShareAvailability.isWhatsappShareEnabled) {
            when (origin.tweetBean?.tweetType) {
                "video" -> {
                    // The video must be valid, and its repost valid too when one exists; a missing
                    // repost counts as valid.
                    if (origin.tweetBean?.valid == true && (origin.tweetBean?.repost?.valid
                                    ?: true)) {
                        origin.tweetBean?.let {
                            // The log bean carries sourceName and the view height as a string,
                            // plus the tweet's grade and rInfo.
                            ShareVideoSwitchDialog.show(childFragmentManager, positionX, positionY, it, sourceName, TweetTrendLogBean(sourceName, viewHeight.toString(), it.grade, it.rInfo, null))
                        }
                    }
                }
                "record" -> {
                    origin.tweetBean?.recoding
                            ?.let { recording ->
                                val shareParams = ShareHelper2.buildRecordingShareParams(recording)
                                ShareHelper4.shareToWhatsapp(activity, shareParams)
                            }
                }
            }
        } else {
            origin.tweetBean?.let {
                // An unknown current page name is passed as an empty string.
                ShareHelper4.showTweetDetail(childFragmentManager, it, StateManager.getInstance().currentPageName
                        ?: "", false)
            }
        }
    }

    override fun onPlayerItem(media: MediaItem) {
        // The host context must implement LogParamsInterface for this cast; -1 is passed as the
        // index argument.
        CollabJoiner.join(context, media.recordings, -1, context as LogParamsInterface)
    }

    override fun onItemFollowed(origin: TweetContainerBean) {
        context?.let { context ->
            if (origin.tweetBean?.tweetType == "record") {
                PlayDetailActivity.launch(context, null, dataSource)
            } else {
                origin.tweetBean?.tweetId?.let {
                    ContentActivity.start(context, it, origin, logData = dataSource)
                }
            }
        }
    }

    override fun onLoadMore() {
        // Reaching the list end resumes playback rather than requesting more items.
        presenter.resumePlayer()
    }

    override fun onSnapStateChanged(recyclerView: RecyclerView, vertical: OrientationHelper, newState: Int, expected: Int) {
        // The presenter hears about a page change only once scrolling is idle, so drags and
        // settling do not switch items; the scroll event is posted for every state.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) presenter.onPageChanged(expected)
        eventBus.post(ExhibitScrollEvent(presenter.playerState, expected, newState))
    }

    override fun onSnapScrolled(recyclerView: RecyclerView, vertical: OrientationHelper, state: Int, dy: Int, fraction: Float, expected: Int) {
        eventBus.post(ExhibitScrollEvent(presenter.playerState, expected, state))
        // Any downward scroll hides the tip for the rest of this view.
        if (dy > 0) lytTip.visibility = View.GONE
    }

    override fun isPlayable(origin: TweetContainerBean): Boolean {
        // Playability is decided by whether the presenter holds this item as current.
        return presenter.isCurrent(origin)
    }

    override fun onExhibitClick(origin: TweetContainerBean) {
        presenter.onItemReady(origin)
    }

    override fun onLikeClick(origin: TweetContainerBean, value: Boolean) {
        presenter.setMuted(value)
    }

    override fun seekTo(origin: TweetContainerBean, position: Int) {
        presenter.onItemPlay(origin, position)
    }

    override fun onSeekStart(origin: TweetContainerBean) {
        presenter.onItemPause(origin)
    }

    override fun onSeekTo(origin: TweetContainerBean, position: Int) {
        // Plays from the given position first, then asks the presenter to prepare the same item.
        presenter.onItemPlay(origin, position)
        presenter.onItemPrepare(origin)
    }

    override fun onSurfaceAvailable(origin: TweetContainerBean, surface: Surface) {
        // Surface lifecycle is forwarded so the presenter can attach and detach output per item.
        presenter.bindSurface(origin, surface)
    }

    override fun onSurfaceDestroyed(origin: TweetContainerBean, surface: Surface) {
        presenter.unbindSurface(origin, surface)
    }

    override fun onTouchDown(origin: TweetContainerBean) {
        presenter.onItemError(origin)
    }

    override fun onSummaryClick(origin: TweetContainerBean) {
        presenter.onItemVisible(origin)
    }

    override fun onRepostClick(origin: TweetContainerBean, position: Int, progress: Int) {
        presenter.onItemProgress(origin, position, progress)
    }

    override fun onItemUpdated(origin: TweetContainerBean, positionX: Int, positionY: Int) {
        // The repost confirmation appears at the tap coordinates only when the tweet exists and
        // the activity is alive.
        origin.tweetBean
                ?.takeIf { ActivityHelper.isActivityAlive(context) }
                ?.let {
                    RepostDialogFragment.showRepostConfirm(childFragmentManager, positionX, positionY, it, (context as LogParamsInterface).currentPageName, dataSource)
                }
    }

    override fun onLikeChanged(origin: TweetContainerBean) {
        presenter.onItemComplete(origin)
    }

    override fun onLikeRequest(origin: TweetContainerBean) {
        presenter.onItemSeek(origin)
    }

    override fun onProgressSet(origin: TweetContainerBean, position: Int) {
        presenter.onItemStop(origin, position)
    }

    override fun onShareClick(origin: TweetContainerBean, position: Int, progress: Int, duration: Int) {
        presenter.onItemState(origin, position, progress, duration)
    }

    override fun onPreludeClick(origin: TweetContainerBean) {
        presenter.onItemSelected(origin)
    }

    override fun onSingClick(origin: TweetContainerBean) {
        // The item is handed to onItemRemoved only when the login check emits true; any other
        // result leaves it untouched.
        LoginStatusHelper(activity)
                .requireLogin(false)
                .subscribe { result ->
                    if (result == true) presenter.onItemRemoved(origin)
                }
    }
}
