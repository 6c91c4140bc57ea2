/*
 * Plays a recording's video in a TextureView through the shared player from getPlayerInstance(),
 * with lyrics, song name, seek bar, a props or vote element and an action bar laid over it. Tweet
 * data arrives through onVoteRecorded, which can run before or after the view exists, so the data
 * is stored first and then bound either there or in onViewCreated. BgmViewModel supplies the
 * lyric, position and song-name streams and owns the video surface. onResume opens the video muted
 * and onPause restores the mute state and stops. User actions are forwarded to the CommentEvent
 * set by onCommentEvent, and taps show or hide the controls.
 */
package com.lorrenia.quasato.newdetail.recording

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.math.MathUtils
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding2.view.RxView
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.StatusBarUtils
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.view.AutoScrollTextView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.config.ConfigManager
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.IntHolder
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo.SwitcherLyricView
import com.lorrenia.quasato.general.view.STSeekBar
import com.lorrenia.quasato.newdetail.comment.CommentCallback
import com.lorrenia.quasato.newdetail.comment.CommentEvent
import com.lorrenia.quasato.newdetail.element.ActionElement
import com.lorrenia.quasato.newdetail.element.PropsOrVoteElement
import com.lorrenia.quasato.newdetail.like.LikeEffectHelper
import com.lorrenia.quasato.newdetail.playback.BgmViewModel
import com.lorrenia.quasato.newdetail.playback.BgmViewModelFactory
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.getPlayerInstance
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Video player screen of a recording's detail page.
 * */
class RecordingScreenFragment2 : BaseFragment2(), AppBarLayout.OnOffsetChangedListener, CommentCallback, Playback.ProgressListener {
    private val rootView: ViewGroup by bindView(R.id.rootview)
    private val lytInner: ViewGroup by bindView(R.id.lyt_inner)
    private val ttrVideo: TextureView by bindView(R.id.ttr_video)
    private val imgPlayPause: ImageButton by bindView(R.id.imb_pause)
    private val bottomLayout: ViewGroup by bindView(R.id.layout_bottom)
    private val lyricView: SwitcherLyricView by bindView(R.id.lyric)
    private val cmsSongLayout: ViewGroup by bindView(R.id.ll_song_name)
    private val cmsSongName: AutoScrollTextView by bindView(R.id.cms_song_name)
    private val bottomBar: ActionElement by bindView(R.id.bottom_bar)
    private val seekBarContainer: ViewGroup by bindView(R.id.play_seek_bar_container)
    private val seekBarBottom: STSeekBar by bindView(R.id.seek_bar)
    private val txtCurrentTime: TextView by bindView(R.id.current_time_tv)
    private val txtTotalTime: TextView by bindView(R.id.total_time_tv)
    private val poveRecording: PropsOrVoteElement by bindView(R.id.pove_recording)

    /**
     * Stored by onVoteRecorded and passed to bindRecording together with tweetBean and sourceTag.
     */
    private var recordingVote: RecordingVoteBean? = null

    /**
     * Set by onCommentEvent; every forward uses a safe call, so events that happen before it is
     * set are dropped.
     */
    private var playContentCallback: CommentEvent? = null
    /**
     * Holds the pending auto-hide timer from scheduleAutoHide, so cancelAutoHide can dispose it.
     */
    private var controlDisposable: Disposable? = null

    private lateinit var viewModel: BgmViewModel

    private var tweetBean: TweetBean? = null
    private var tweetTrendLog: TweetTrendLogBean? = null
    private var gestureDetector: GestureDetector? = null

    private var sourceTag: String? = null

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; seekLyric skips lyric updates
     * while it is set.
     */
    private var isSeeking = false
    /**
     * Mute state captured in playCurrentVideo before muting is forced; onPause writes it back to
     * the player.
     */
    private var savedMuted = false
    /**
     * Makes applyVideoPadding lay out only once, and only after a first video exists.
     */
    private var paddingApplied = false
    /**
     * Set from the first video's aspect ratio in applyVideoPadding and read by onOffsetChanged.
     */
    private var isLandscape = false
    private var firstPlay = true

    /**
     * Like animations in progress, shared with LikeEffectHelper; checkLoginAndLike ignores double
     * taps once it holds more than 5.
     */
    private var lottieViews: ArrayList<LottieAnimationView> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_detail_recording_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model must exist before the surface listener is attached, because the surface
        // callbacks call into it. tweetBean may still be null here, and later tweet changes reach
        // the view model through updateBgmText.
        viewModel = ViewModelProvider(this, BgmViewModelFactory(tweetBean)).get(BgmViewModel::class.java)

        ttrVideo.surfaceTextureListener = surfaceListener
        applyVideoPadding()
        // When the touch listener returns false, the clickable view's own onTouchEvent consumes
        // ACTION_DOWN, so the rest of the gesture keeps reaching the GestureDetector.
        lytInner.isClickable = true
        gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {

            // Fires only after the double-tap timeout expires, so a double tap never also toggles
            // the controls.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                toggleControls()
                return true // Stop propagation
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                checkLoginAndLike(e)
                return true // Stop propagation
            }
        })
        lytInner.setOnTouchListener { _, event ->
            gestureDetector?.onTouchEvent(event) ?: false
        }
        // throttleFirst drops extra clicks within 300 ms. The icon from setPlayPauseIcon follows
        // isSeekable(), which this branch also reads.
        addDisposable(RxView.clicks(imgPlayPause).throttleFirst(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val player = getPlayerInstance()
            if (player.isSeekable()) player.stop() else player.pause()
        })
        poveRecording.propsVoteListener = object : PropsOrVoteElement.PropsVoteListener {

            override fun onVoteClick(model: RecordingVoteBean) {
                playContentCallback?.onVoteClick(model)
            }

            override fun onVoteDetail(model: RecordingVoteBean) {
                playContentCallback?.onVoteDetail(model)
            }

            override fun onPropsSent(isFirst: Boolean, propsId: String) {
                playContentCallback?.onPropsVote(isFirst, propsId)
            }

        }
        bottomBar.setListener(object : ActionElement.ActionListener {
            // The like flag is ignored; the decision is left to playContentCallback.
            override fun onLikeChanged(like: Boolean) {
                playContentCallback?.onLikeClick()
            }

            override fun onCommentClick() {
                playContentCallback?.onCommentClick()
            }

            override fun onRepostClick() {
                playContentCallback?.onRepostClick()
            }

            override fun onPostClick() {
                playContentCallback?.onPostClick()
            }
        })
        cmsSongLayout.setOnClickListener {
            playContentCallback?.onSongClick()
        }
        // Paired with removeVideoListener in onDestroyView.
        getPlayerInstance().addVideoListener(videoSizeListener)
        seekBarBottom.setOnSeekBarChangeListener(seekBarListener)
        seekBarBottom.setClickableProgress(true)
        cmsSongName.textScrolled = true
        bindViewModel()
        // Binds now only if onVoteRecorded already delivered a tweet; otherwise onVoteRecorded
        // binds when it arrives.
        tweetBean?.let {
            poveRecording.bindRecording(it, recordingVote, sourceTag)
            bottomBar.tweetBean = it
        }
        viewModel.startPolling()
    }

    /**
     * Uses the first video's width divided by height. For example, 1080x1920 gives 0.5625, which
     * is portrait with no padding, while 1920x1080 gives 1.78, which turns on full screen and adds
     * top padding. A square video (1.0) takes the landscape branch, and so does a zero height,
     * since Infinity and NaN both fail the test ratio < 1.
     */
    private fun applyVideoPadding() {
        if (paddingApplied) return
        tweetBean?.videos?.getOrNull(0)?.let {
            paddingApplied = true
            it.apply {
                val ratio = width / height.toFloat()
                if (ratio < 1) {
                    isLandscape = false
                    rootView.setPadding(0, 0, 0, 0)
                } else {
                    isLandscape = true
                    activity?.let { activity -> DeviceUtils.setFullScreen(activity.window, true) }
                    rootView.setPadding(0, rootView.resources.getDimensionPixelOffset(R.dimen.top_bar_padding_top), 0, 0)
                }
            }
        }
    }

    private fun setSongName(name: String) {
        cmsSongName.text = name
    }

    /**
     * Stops the player controller's service before this screen opens its own video.
     */
    override fun onResume() {
        super.onResume()
        PlayerController.getInstance().stopService()
        playCurrentVideo()
    }

    override fun onPause() {
        super.onPause()
        getPlayerInstance().apply {
            // Undoes addStateListener from playCurrentVideo, so onProgress stops firing while
            // paused.
            removeStateListener(this@RecordingScreenFragment2)
            isMuted = savedMuted
            stop()
        }
    }

    /**
     * Playback is stopped while the thumb is dragged. On release, the target is duration *
     * progress / 100; for example, a 200000 ms duration at progress 25 seeks to 50000. Multiplying
     * before dividing keeps the sub-percent precision.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        private var savedPosition: Long = 0
        private var wasSeekable: Boolean = false

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSeeking = true
            getPlayerInstance().apply {
                wasSeekable = isSeekable()
                savedPosition = getCurrentPosition()
                stop()
            }
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isSeeking = false
            val player = getPlayerInstance()
            player.seekTo(player.getDuration() * seekBar.progress / 100)
            // pause() is called again only when the player reported isSeekable() at touch start.
            if (wasSeekable) player.pause()
        }
    }

    private val surfaceListener = object : TextureView.SurfaceTextureListener {

        // Returning true tells the TextureView to release the SurfaceTexture itself once the view
        // model has let go of it.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
            viewModel.releaseSurface()
            return true
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {}

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
            surface?.let { viewModel.attachSurface(it) }
        }
    }

    override fun onDestroyView() {
        // Disposes any pending timer so toggleControls cannot run against a destroyed view.
        cancelAutoHide()
        getPlayerInstance().removeVideoListener(videoSizeListener)
        super.onDestroyView()
    }

    /**
     * Moves bottomLayout up as the app bar collapses. For example, with top 1500, height 300 and a
     * status bar of 60, offset is 1740; a verticalOffset of -1000 leaves 740, so translationY
     * becomes -740. A verticalOffset of -1800 leaves -60, which clamps to 0, so the layout never
     * moves down.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (!isAdded) return
        var offset = bottomLayout.top + bottomLayout.measuredHeight - ScreenUtils.getStatusBarHeight()
        if (isLandscape) offset += ResourceUtils.getDimension(R.dimen.top_bar_padding_top).toInt()
        if (ScreenUtils2.isNotchScreen(App.INSTANCE) && ScreenUtils2.hasNavigationBar(App.INSTANCE)) offset -= ScreenUtils.getNavigationBarHeight()
        offset += verticalOffset
        bottomLayout.translationY = MathUtils.clamp(-offset, Int.MIN_VALUE, 0).toFloat()
    }

    private fun bindViewModel() {
        addDisposable(viewModel.lyricSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
            setLyric(it)
        })
        // Duration 0 is skipped to avoid dividing by zero; otherwise percent = position * 100 /
        // dur, so 30000 of 120000 gives 25.
        addDisposable(viewModel.positionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { pos ->
            seekLyric(pos.duration)
            getPlayerInstance().getDuration().let { dur ->
                if (dur != 0L) {
                    updateProgress(CommonUtils.formatDuration(pos.position), CommonUtils.formatDuration(dur),
                        (pos.position * 100 / dur).toInt())
                }
            }
        })
        addDisposable(viewModel.bgmTextSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
            setSongName(it)
        })
        // Values -1 and -2 stop the player when it reports isSeekable(); all other values are
        // ignored.
        addDisposable(RxBus.getDefault().toObservable(IntHolder::class.java).subscribe {
            when (it.value) {
                -1, -2 -> {
                    val player = getPlayerInstance()
                    if (player.isSeekable()) {
                        player.stop()
                    }
                }
            }
        })
    }

    override fun onTweetUpdated(tweet: TweetBean?) {
        if (!isAdded) return
        bottomBar.bindTweet(tweet)
    }

    /**
     * Fields are stored before the view check, so onViewCreated and playCurrentVideo can still use
     * data that arrives before the view exists.
     */
    override fun onVoteRecorded(tweetBean: TweetBean?, vote: RecordingVoteBean?, sourceType: String?, tta: TweetTrendLogBean?) {
        this.tweetBean = tweetBean
        recordingVote = vote
        sourceTag = sourceType
        tweetTrendLog = tta
        if (!isAdded || view == null) return
        poveRecording.bindRecording(tweetBean, vote, sourceType)
        bottomBar.tweetBean = tweetBean
        applyVideoPadding()
        viewModel.updateBgmText(tweetBean)
    }

    override fun onCommentEvent(playContentOperatCallback: CommentEvent) {
        playContentCallback = playContentOperatCallback
    }

    /**
     * Callers pass isSeekable(): true shows the pause icon and false shows the play icon.
     */
    private fun setPlayPauseIcon(isStop: Boolean) {
        if (isStop) {
            imgPlayPause.setImageResource(R.drawable.icon_pause_big)
        } else {
            imgPlayPause.setImageResource(R.drawable.icon_play_big)
        }
    }

    /**
     * A null lyric hides the view, so seekLyric then stops updating it.
     */
    private fun setLyric(lyricInfo: LyricInfo?) {
        if (lyricInfo != null) {
            lyricView.setLyric(lyricInfo)
            lyricView.visibility = View.VISIBLE
        } else {
            lyricView.visibility = View.GONE
        }
    }

    private fun seekLyric(pos: Long) {
        if (isSeeking) return
        if (lyricView.visibility == View.VISIBLE) {
            lyricView.updateTime(pos)
        }
    }

    private fun updateProgress(currentStr: String, totalStr: String, pos: Int) {
        seekBarBottom.progress = pos
        txtCurrentTime.text = currentStr
        txtTotalTime.text = totalStr
    }

    /**
     * Scales the texture to the screen width. With width 720, height 1280, pa 1 and a 1080 px
     * screen, adjust is 1.5, which gives 1080x1920. The +0.5 rounds each size to the nearest
     * pixel.
     */
    private val videoSizeListener: Playback.VideoSizeListener = object : Playback.VideoSizeListener {

        override fun onVideoSizeChanged(mp: Playback, width: Int, height: Int, ar: Int, pa: Float) {
            val screenWidth = ScreenUtils2.getScreenWidth() * 1f
            val scaledWidth = pa * width
            val adjust = screenWidth / scaledWidth
            val newWidth = (scaledWidth * adjust + 0.5).toInt()
            val newHeight = (adjust * height + 0.5).toInt()

            val ratio = height.toFloat() / width.toFloat()
            if (ratio <= 1.3333334F) { // hide the bottom bar for videos no taller than 4:3
                // Setting the bar to GONE here keeps toggleControls from showing it again, because
                // toggleControls never changes a GONE view.
                bottomBar.visibility = View.GONE
            } else {
                bottomBar.visibility = View.VISIBLE
            }

            ttrVideo.apply {
                val lp = layoutParams as ViewGroup.MarginLayoutParams
                lp.width = newWidth
                lp.height = newHeight
                layoutParams = lp
            }
            playContentCallback?.onVideoSizeChanged(width.toFloat(), height.toFloat())
        }
    }

    /**
     * Does nothing when the first video has no media URL. The state listener added here is removed
     * in onPause.
     */
    private fun playCurrentVideo() {
        tweetBean?.videos?.getOrNull(0)?.mediaUrl?.let {
            getPlayerInstance().apply {
                addStateListener(this@RecordingScreenFragment2)
                // firstPlay is true only for the first open call in this fragment's life.
                open(it, null, firstPlay, buildTrackingParams())
                firstPlay = false

                // Captures the current mute state before muting is forced.
                savedMuted = isMuted
                isMuted = true

                // When playback is not allowed, the video is opened but stopped.
                if (isPlaybackAllowed()) pause() else stop()

                setPlayPauseIcon(isSeekable())
            }
        }
    }

    /**
     * True if any one of these holds: the current user is an adult, the tweet is not flagged
     * adult, the viewer is the author, or the content config's switch is not true, which includes
     * a missing config.
     */
    private fun isPlaybackAllowed() = UserManager.currentUser()?.isAdult() == true
            || tweetBean?.isAdult != true || UserManager.isCurrentUser(tweetBean?.userId) ||
            ConfigManager.getCachedContentConfig()?.nvConfig?.switchVisibleDetail != true

    /**
     * Missing tweet fields are left out. Trend-log parameters are merged into the same map when
     * present.
     */
    private fun buildTrackingParams() = HashMap<String, Any>().apply {
        tweetBean?.tweetId?.let { put("sm_id", it) }
        tweetBean?.tweetType?.let { put("sm_type", it) }
        // adult_content is always written, even when tweetBean is null.
        put("adult_content", BaseUserModel.getAdultContentLogType(tweetBean?.grade))
        tweetTrendLog?.let { TweetTrendLogBean.toParams(this, it) }
    }

    /**
     * After 3 seconds, toggleControls runs again; because the seek bar is visible at that point,
     * this hides the controls. Errors are only logged.
     */
    private fun scheduleAutoHide() {
        controlDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    toggleControls()
                }, { e -> Logger.logError("addControlPlayDisposable error", e) }) {
                }
    }

    private fun cancelAutoHide() {
        controlDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    private fun notifyPlayStart() {
        playContentCallback?.onPlayStart()
    }

    /**
     * Calls onPlayInterrupted before onPlayFailed on the same callback.
     */
    private fun notifyPlayFailed() {
        playContentCallback?.onPlayInterrupted()
        playContentCallback?.onPlayFailed()
    }

    /**
     * The seek bar container's visibility is the only state. If it is visible, the seek bar and
     * play button are hidden and the other overlays are shown. Otherwise the seek bar and play
     * button are shown, the other overlays are hidden, and the auto-hide timer is started. Views
     * that are GONE stay GONE. Any pending timer is cancelled first, so only one timer is ever
     * pending.
     */
    fun toggleControls() {
        if (!isVisible) return
        cancelAutoHide()
        if (seekBarContainer.visibility == View.VISIBLE) {
            if (bottomBar.visibility != View.GONE) bottomBar.visibility = View.VISIBLE
            if (cmsSongLayout.visibility != View.GONE) cmsSongLayout.visibility = View.VISIBLE
            if (poveRecording.visibility != View.GONE) poveRecording.visibility = View.VISIBLE
            seekBarContainer.visibility = View.INVISIBLE
            imgPlayPause.visibility = View.INVISIBLE
        } else {
            if (bottomBar.visibility != View.GONE) bottomBar.visibility = View.INVISIBLE
            if (cmsSongLayout.visibility != View.GONE) cmsSongLayout.visibility = View.INVISIBLE
            if (poveRecording.visibility != View.GONE) poveRecording.visibility = View.INVISIBLE
            seekBarContainer.visibility = View.VISIBLE
            imgPlayPause.visibility = View.VISIBLE
            scheduleAutoHide()
        }
    }

    /**
     * Status -1 or 11 reports a start; every other status reports failure followed by
     * onPlayStopped.
     */
    override fun onProgress(mp: Playback, status: Int) {
        setPlayPauseIcon(mp.isSeekable())
        setStatusBarDark(mp.isSeekable())
        when (status) {
            -1, 11 -> {
                notifyPlayStart()
            }
            else -> {
                notifyPlayFailed()
                playContentCallback?.onPlayStopped()
            }
        }
    }

    fun setStatusBarDark(isDack: Boolean) {
        activity?.window?.let { window ->
            StatusBarUtils.setLightStatusBar(window, isDack)
        }
    }

    override fun onRefresh() {
        getPlayerInstance().logPageFinished()
    }

    /**
     * requireLogin emits whether the user is logged in, and nothing happens on false. A like is
     * requested only if the tweet is not already liked, so a double tap never unlikes.
     */
    private fun checkLoginAndLike(event: MotionEvent) {
        if (lottieViews.size > 5) return
        LoginStatusHelper(context)
            .requireLogin(false, UserLoginConfig.likeTip)
            .subscribe {
                if (it) {
                    AppPreferences.instance.needShowNewContentPageDoubleClickGuide = false
                    LikeEffectHelper.playLikeAnimation(lytInner, lottieViews, event)
                    if (tweetBean?.isLiked != true) {
                        playContentCallback?.onLikeRequested()
                    }
                }
            }

    }
}
