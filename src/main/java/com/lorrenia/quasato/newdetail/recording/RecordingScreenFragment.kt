/*
 * Shows one recording full-screen and plays it through the shared player: video goes to a
 * TextureView, and audio-only items show an album slideshow, along with lyrics, a seek bar,
 * play/pause, vote/props and an action bar. The host passes in a CommentEvent through
 * onCommentEvent and pushes tweets through onVoteRecorded, which may happen before the view
 * exists; the tweet is then stored and bound in onViewCreated. Once the view exists, view-model
 * streams (play item, progress, lyrics) and player events drive the UI, and user actions are
 * forwarded to the CommentEvent. onViewCreated forces single-repeat mode and registers the player
 * listener, and onDestroyView undoes both.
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
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.AutoScrollTextView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.album.AlbumLoader
import com.lorrenia.quasato.general.album.mv.AlbumController
import com.lorrenia.quasato.general.album.mv.AlbumView
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo.SwitcherLyricView
import com.lorrenia.quasato.general.view.STSeekBar
import com.lorrenia.quasato.newdetail.comment.CommentCallback
import com.lorrenia.quasato.newdetail.comment.CommentEvent
import com.lorrenia.quasato.newdetail.element.ActionElement
import com.lorrenia.quasato.newdetail.element.PropsOrVoteElement
import com.lorrenia.quasato.newdetail.like.LikeEffectHelper
import com.lorrenia.quasato.newdetail.playback.RecordingScreenViewModel
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.player.Player2
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.EmptyHolderTwo
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.recommendnotification.RecommendNotificationManager
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Acts as the host's CommentCallback, receiving tweets and the action callback, and as an
 * AppBarLayout offset listener that keeps the bottom layout on screen.
 */
class RecordingScreenFragment() : BaseFragment2(), AppBarLayout.OnOffsetChangedListener, CommentCallback {

    private val rootView by bindView<ViewGroup>(R.id.rootview)
    private val lytInner: ViewGroup by bindView(R.id.lyt_inner)
    private val ttrVideo: TextureView by bindView(R.id.ttr_video)
    private val albumView: AlbumView by bindView(R.id.album)
    private val imgPlayPause: ImageButton by bindView(R.id.imb_pause)
    private val bottomBar: ActionElement by bindView(R.id.bottom_bar)

    private val bottomLayout: ViewGroup by bindView(R.id.layout_bottom)
    private val lyricView: SwitcherLyricView by bindView(R.id.lyric)
    private val cmsSongLayout: ViewGroup by bindView(R.id.ll_song_name)
    private val cmsSongName: AutoScrollTextView by bindView(R.id.cms_song_name)
    private val seekBarContainer: ViewGroup by bindView(R.id.play_seek_bar_container)
    private val seekBarBottom: STSeekBar by bindView(R.id.seek_bar)
    private val txtCurrentTime: TextView by bindView(R.id.current_time_tv)
    private val txtTotalTime: TextView by bindView(R.id.total_time_tv)
    private val poveRecording: PropsOrVoteElement by bindView(R.id.pove_recording)

    /**
     * The tweet, vote and source fields are written by onVoteRecorded whether or not the view
     * exists, so onViewCreated can bind them later.
     */
    private var tweetBean: TweetBean? = null
    private var voteBean: RecordingVoteBean? = null
    private var sourceFrom: String? = null

    /**
     * Set only through onCommentEvent; until then, every forwarded action and play-state notice is
     * dropped by the safe calls.
     */
    private var playContentCallback: CommentEvent? = null
    /**
     * Kept apart from addDisposable so the pending auto-hide can be cancelled each time the
     * controls toggle or the view is destroyed.
     */
    private var controlsHideDisposable: Disposable? = null
    private var albumController: AlbumController? = null
    private lateinit var viewModel: RecordingScreenViewModel
    /**
     * Passed to LikeEffectHelper; showLikeAnimation refuses to start another effect once this
     * holds more than five views.
     */
    private val animationViews = arrayListOf<LottieAnimationView>()
    private var gestureDetector: GestureDetector? = null
    /**
     * True between the start and end of a seek-bar drag; updateLyricTime ignores ticks while it is
     * set so lyrics don't jump during the drag.
     */
    private var isSeeking = false
    /**
     * Holds the repeat mode found at onViewCreated, not a listener, so onDestroyView can put it
     * back.
     */
    private var playerListener: PlayDataManager.PlayMode? = null

    /**
     * Pauses playback when a drag starts and seeks when it ends, instead of seeking on every
     * progress change.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        // Records whether the player was playing when the drag began, which decides whether
        // playback resumes after the seek.
        private var wasPlaying: Boolean = false
        private var savedPosition: Long = 0L
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSeeking = true
            wasPlaying = PlayerController.get().isPlaying
            savedPosition = PlayerController.get().currentPosition
            PlayerController.get().pause()
            PlayerController.get().startSeek()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isSeeking = false
            // The bar's progress is the percentage written by the progress stream in
            // bindViewModel, so it is passed to the player as a percent.
            PlayerController.get().seekToPercent(true, seekBar.progress)
            if (wasPlaying) {
                // Playback resumes only if it was playing when the drag began; a paused player
                // stays paused after seeking.
                PlayerController.get().syncPlaybackState()
            }
            PlayerController.get().stopSeek()
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        }
    }
    /**
     * Lets the view model attach and detach the TextureView as the player output while its surface
     * comes and goes.
     */
    private val surfaceListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
            viewModel.detachSurface(ttrVideo)
            // Returning true tells the TextureView to release the SurfaceTexture itself after
            // detaching.
            return true
        }

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
            viewModel.attachSurface(ttrVideo)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
        }

    }
    private val playerCallback = object : Player2.PlayerEventListener {

        // Scales the video to the full screen width while keeping its aspect ratio, using
        // pixelWidthHeightRatio to get the displayed width. Example: screen 1080, video 720x1280,
        // ratio 1.0 gives a scale of 1.5 and a 1080x1920 view; adding 0.5 before toInt rounds to
        // the nearest pixel.
        override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int, unAppliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            val screenWidth: Float = ScreenUtils2.getScreenWidth() * 1.0f
            val vWidth = videoWidth * pixelWidthHeightRatio

            val ratio = screenWidth / vWidth

            val width = (vWidth * ratio + 0.5).toInt()
            val height = (videoHeight * ratio + 0.5).toInt()

            // Uses the raw video size. Here 1280/720 ≈ 1.78 is above 4/3, so the action bar shows;
            // a 1280x720 video (0.5625) hides it.
            val heightRatio = 1f * videoHeight / videoWidth;
            if (heightRatio <= (4f / 3f)) {
                bottomBar.visibility = View.GONE
            } else {
                bottomBar.visibility = View.VISIBLE
            }
            val layout = ttrVideo.layoutParams as ViewGroup.MarginLayoutParams
            layout.width = width
            layout.height = height

            ttrVideo.layoutParams = layout
            // The callback gets the raw video size, not the scaled view size.
            playContentCallback?.onVideoSizeChanged(videoWidth.toFloat(), videoHeight.toFloat())
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger2.info("player", "onStateChanged() : playWhenReady - $playWhenReady , playbackState - $playbackState")
            // The icon is refreshed on every state change, whatever the state number.
            updatePlayIcon(PlayerController.get().isPlaying)
            // states -1 and 2 are handled like a paused player
            when (playbackState) {
                -1, 2 -> onPausedState()
                else -> onPlayingState()
            }
        }

        override fun onPlayerError(e: Exception) {
        }

    }
    /**
     * paddingApplied makes applyVideoPadding run once per tweet; hasTopPadding is read by
     * onOffsetChanged to account for the added top padding.
     */
    private var paddingApplied = false
    private var hasTopPadding = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_recording_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saves the current repeat mode before forcing single repeat; onDestroyView restores the
        // saved mode.
        playerListener = PlayDataManager.getRepeatMode()
        PlayDataManager.setRepeatMode(PlayDataManager.PlayMode.SINGLE_REPEAT)
        // NewInstanceFactory builds the view model with its no-argument constructor, scoped to
        // this fragment.
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(RecordingScreenViewModel::class.java)
        // Does nothing if no tweet has arrived yet; onVoteRecorded calls it again once one does.
        applyVideoPadding()
        ttrVideo.surfaceTextureListener = surfaceListener
        PlayerController.get().addListener(playerCallback)
        // Making the layer clickable lets it receive the full touch sequence the gesture detector
        // needs.
        lytInner.isClickable = true
        gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
            // A confirmed single tap is not the first tap of a double tap, so double-tapping to
            // like does not also toggle the controls.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                toggleControls()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                showLikeAnimation(e)
                return true
            }
        })
        lytInner.setOnTouchListener { v, event ->
            if (gestureDetector != null) {
                gestureDetector?.onTouchEvent(event) ?: false
            } else {
                false
            }
        }
        // throttleFirst drops further taps within 300 ms of the first, so quick repeated taps
        // don't flip playback back and forth.
        addDisposable(RxView.clicks(imgPlayPause).throttleFirst(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (PlayerController.get().isPlaying) {
                PlayerController.get().pause()
            } else {
                if (PlayDataManager.getMediaCount() > 0) {
                    // With media queued but none current, the list restarts from its previous
                    // position with a plain player-list log record.
                    if (PlayDataManager.getCurrentMedia() == null) {
                        val config = PlayerConfig.createFromLogRecord(LogRecordBean("player_list", "", 0))
                        PlayerFacade.playPlayerList(PlayDataManager.getMediaList(), PlayDataManager.getPreviousPosition(), config, null)
                    } else {
                        if (PlayerController.get().isPlaying) {
                            PlayerController.get().pause()
                        } else {
                            // A current but stopped item is resumed through switchTrack.
                            PlayerController.get().switchTrack()
                        }
                    }
                }
            }
        })
        poveRecording.propsVoteListener = object : PropsOrVoteElement.PropsVoteListener {
            override fun onVoteClick(model: RecordingVoteBean) {
                playContentCallback?.onVoteClick(model)
            }

            override fun onVoteDetail(model: RecordingVoteBean) {
                playContentCallback?.onVoteDetail(model)
            }

            override fun onPropsClick(enabled: Boolean, propsId: String) {
                playContentCallback?.onPropsClick(enabled, propsId)
            }

        }
        albumController = AlbumController(activity, albumView)
        bottomBar.setListener(object : ActionElement.ActionListener {
            override fun onAuthorClick(dontPlaySameTweet: Boolean) {
                playContentCallback?.onAuthorClick()
            }

            override fun onLikeClick() {
                playContentCallback?.onLikeClick()
            }

            override fun onCommentClick() {
                playContentCallback?.onCommentClick()
            }

            override fun onShareClick() {
                playContentCallback?.onShareClick()
            }

        })
        seekBarBottom.setOnSeekBarChangeListener(seekBarListener)
        seekBarBottom.setClickableProgress(true)
        cmsSongName.setTextScrolled(true)
        cmsSongLayout.setOnClickListener {
            playContentCallback?.onSongClick()
        }
        // Streams are subscribed before viewModel.start() below, and bound tweet data comes from
        // an onVoteRecorded that arrived before the view existed.
        bindViewModel()
        if (tweetBean != null) {
            poveRecording.bindRecording(tweetBean!!, voteBean, sourceFrom)
            bottomBar.tweetBean = tweetBean
        }
        viewModel.start()
    }

    /**
     * Only video recordings change the padding; for anything else paddingApplied stays false, so a
     * later call can still apply it.
     */
    private fun applyVideoPadding() {
        if (paddingApplied) {
            return
        }
        val videoMedia = tweetBean?.recoding?.takeIf { it.isVideo }
        videoMedia?.recording?.let {
            paddingApplied = true
            // A zero width or height falls back to 480. Example: 1280x0 becomes 1280x480, a ratio
            // of about 2.67.
            val width = if (it.recordingWidth == 0) {
                480
            } else {
                it.recordingWidth
            }
            val height = if (it.recordingHeight == 0) {
                480
            } else {
                it.recordingHeight
            }
            // Only a ratio below 1 counts as portrait: 720x1280 (0.56) gets no padding, while
            // square and landscape videos go full screen with top padding.
            if ((width.toFloat() / height) < 1) {
                hasTopPadding = false
                rootView.setPadding(0, 0, 0, 0)
            } else {
                hasTopPadding = true
                if (activity != null) {
                    DeviceUtils.setFullScreen(requireActivity().window, true)
                }
                rootView.setPadding(0, rootView.getResources().getDimensionPixelOffset(R.dimen.top_bar_padding_top), 0, 0)
            }
        }
    }

    /**
     * Audio items get the album view. For video, the old slideshow is released and a fresh
     * controller is made, so no album keeps playing behind the video.
     */
    private fun onPlayItemChanged(item: MediaItem) {
        if (!item.isVideo) {
            showPlayItem(item)
        } else {
            albumController?.release()
            albumController = AlbumController(activity, albumView)
            albumView.visibility = View.GONE
            ttrVideo.visibility = View.VISIBLE
        }
        cmsSongName.text = item.songName
        syncPlayState()
        updatePlayIcon(PlayerController.get().isPlaying)

    }

    /**
     * When the player is not buffering the paused path runs, and each paused run schedules another
     * check three seconds later. So onPlayPaused is re-sent every three seconds until buffering
     * starts.
     */
    private fun syncPlayState() {
        if (!PlayerController.get().isBuffering) {
            // paused
            onPausedState()
        } else {
            // playing
            onPlayingState()
        }
    }

    private fun onPausedState() {
        playContentCallback?.onPlayPaused()
        addDisposable(Observable.timer(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            syncPlayState()
        })
    }

    private fun onPlayingState() {
        playContentCallback?.onPlaying()
        playContentCallback?.onPlayingUpdated()
    }

    /**
     * The album, the hide timer and the player listener are released before super; then the saved
     * repeat mode is restored.
     */
    override fun onDestroyView() {
        albumController?.release()
        cancelControlsHide()
        PlayerController.get().removeListener(playerCallback)
        super.onDestroyView()
        playerListener?.let {
            PlayDataManager.setRepeatMode(it)
        }
        clearCache()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (isAdded) {
            // Measures how far the bottom layout reaches past the screen bottom, adding the top
            // padding when it was applied.
            var offset = bottomLayout.top + bottomLayout.measuredHeight - ScreenUtils.getScreenHeight()
            if (hasTopPadding) {
                offset += ResourceUtils.getDimension(R.dimen.top_bar_padding_top).toInt()
            }
            // a shown navigation bar is not part of the overflow
            if (ScreenUtils2.hasNavigationBar(App.INSTANCE) && ScreenUtils2.isNavigationBarVisible(App.INSTANCE)) {
                offset -= ScreenUtils.getNavigationBarHeight()
            }
            // Example: screen 2000, top 1900, height 300 gives 200. With verticalOffset 0,
            // translationY becomes -200, lifting the layout by 200. With verticalOffset -250, the
            // total is -50 and the clamp gives 0, so the layout is only ever moved up.
            val total = offset + verticalOffset
            bottomLayout.translationY = MathUtils.clamp(-total, Integer.MIN_VALUE, 0).toFloat()
        }
    }

    /**
     * Every stream is observed on the main thread because each subscriber touches views.
     */
    private fun bindViewModel() {
        addDisposable(viewModel.observeLyric().observeOn(AndroidSchedulers.mainThread()).subscribe {
            showLyric(it)
        })
        addDisposable(viewModel.observeLyricTime().observeOn(AndroidSchedulers.mainThread()).subscribe {
            updateLyricTime(it)
        })
        addDisposable(viewModel.observeProgress().observeOn(AndroidSchedulers.mainThread()).subscribe {
            val duration = PlayerController.get().duration
            // A zero duration would divide by zero, so progress is skipped until the player knows
            // the length. Example: 30000 of 120000 ms gives 25.
            if (duration != 0L) {
                val formatCurrent = CommonUtils.formatDuration(it)
                val formatTotal = CommonUtils.formatDuration(duration)
                updateProgressUi(formatCurrent, formatTotal, (100 * it / duration).toInt())
            }
        })
        addDisposable(viewModel.observePlayItem().observeOn(AndroidSchedulers.mainThread()).subscribe {
            onPlayItemChanged(it)
        })
        // An EmptyHolderTwo event on the bus closes the whole host activity.
        addDisposable(RxBus.getInstance().toObservable(EmptyHolderTwo::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            try {
                activity?.finish()
            } catch (e: Exception) {
                Logger.error("finish error", e)
            }
        })
    }

    /**
     * Swaps the seek bar and play button with the info widgets. Widgets already GONE, such as the
     * action bar hidden for wide video, are left GONE so toggling cannot bring them back.
     */
    fun toggleControls() {
        if (!isVisible) return
        cancelControlsHide()
        // When shown by a tap, the three-second timer calls this method again, which takes this
        // branch and hides the controls.
        if (seekBarContainer.visibility == View.VISIBLE) {
            // if seekbar container visible, hide it
            if (bottomBar.visibility != View.GONE) bottomBar.visibility = View.VISIBLE
            if (cmsSongLayout.visibility != View.GONE) cmsSongLayout.visibility = View.VISIBLE
            if (poveRecording.visibility != View.GONE) poveRecording.visibility = View.VISIBLE
            seekBarContainer.visibility = View.INVISIBLE
            imgPlayPause.visibility = View.INVISIBLE
        } else {
            // if not visible, show it and add delayed hide task
            if (bottomBar.visibility != View.GONE) bottomBar.visibility = View.INVISIBLE
            if (cmsSongLayout.visibility != View.GONE) cmsSongLayout.visibility = View.INVISIBLE
            if (poveRecording.visibility != View.GONE) poveRecording.visibility = View.INVISIBLE
            seekBarContainer.visibility = View.VISIBLE
            imgPlayPause.visibility = View.VISIBLE
            scheduleControlsHide()
        }
    }

    /**
     * Cancels any earlier timer first so only one hide is ever pending.
     */
    private fun scheduleControlsHide() {
        cancelControlsHide()
        controlsHideDisposable = Observable.timer(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
            toggleControls()
        }, {
            Logger.error("addControlPlayDisposable error", it)
        }, {

        })
    }

    private fun cancelControlsHide() {
        controlsHideDisposable?.takeIf { !it.isDisposed }?.let {
            it.dispose()
        }
    }

    /**
     * A null tweet is ignored. When attached, views are bound at once, and a different tweet id
     * resets paddingApplied so the new recording's size is used; a missing previous tweet compares
     * as "".
     */
    override fun onVoteRecorded(tweetBean: TweetBean?, bean: RecordingVoteBean?, sourceFrom: String?, trendLogBean: TweetTrendLogBean?) {
        tweetBean ?: return
        if (isAdded) {
            poveRecording.bindRecording(tweetBean, bean, sourceFrom)
            bottomBar.tweetBean = tweetBean
            if ((this.tweetBean?.tweetId ?: "") != tweetBean.tweetId) {
                paddingApplied = false
                this.tweetBean = tweetBean
                applyVideoPadding()
            }
        }
        this.sourceFrom = sourceFrom
        this.tweetBean = tweetBean
        this.voteBean = bean
        val currentId = tweetBean.recoding?.recording?.id
        val playerId = PlayDataManager.getCurrentMedia()?.recordingId
        // Playback starts only when the tweet's recording id differs from the player's current
        // item, so repeated pushes of the same tweet don't restart it.
        if (currentId != playerId) {
            logAndPlay(tweetBean, trendLogBean)
        }
    }

    /**
     * Plays with auto-play on, repeat count 0 and the trend log attached; a tweet without a
     * recording plays nothing.
     */
    private fun logAndPlay(bean: TweetBean, trendLogBean: TweetTrendLogBean?) {
        val recoding = bean.recoding
        if (recoding != null) {
            val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(RecommendNotificationManager.getPageName(), source))
            config.isAutoPlay = true
            config.repeatCount = 0
            config.trendLog = trendLogBean
            PlayerFacade.playRecording(recoding, config, RecommendNotificationManager.getPageName())
        }
    }

    override fun onCommentEvent(playContentOperatCallback: CommentEvent) {
        this.playContentCallback = playContentOperatCallback
    }

    /**
     * Only the action bar is refreshed, and only while attached.
     */
    override fun onTweetUpdated(bean: TweetBean?) {
        if (isAdded) {
            bottomBar.bindTweet(bean)
        }
    }

    override fun release() {
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    private fun updatePlayIcon(playing: Boolean) {
        if (playing) {
            imgPlayPause.setImageResource(R.drawable.icon_pause_big)
        } else {
            imgPlayPause.setImageResource(R.drawable.icon_play_big)
        }
    }

    private var cachedViews: HashMap<*, *>? = null

    fun clearCache() {
        cachedViews?.clear()
    }

    /**
     * Shows the cover placeholder at once, then the loaded album.
     */
    private fun showPlayItem(item: MediaItem) {
        ttrVideo.visibility = View.GONE
        albumView.visibility = View.VISIBLE
        albumController?.setCover(item.coverUrl, R.drawable.song_place_holder, true)
        AlbumLoader.loadAlbumCached(item.recordingId, item, { cached, ready, album, colors, value ->
            if (value == item && cached && album != null && album.hasPhotos()) {
                val player = albumController?.setAlbum(album)
                player?.play()
            }
        })
        // Audio items are reported as a square the width of the screen.
        val widthAndHeight = ScreenUtils2.getScreenWidth().toFloat()
        playContentCallback?.onVideoSizeChanged(widthAndHeight, widthAndHeight)
    }

    private fun updateProgressUi(currentTime: String, totalTime: String, progress: Int) {
        seekBarBottom.progress = progress
        txtCurrentTime.text = currentTime
        txtTotalTime.text = totalTime
    }

    private fun showLyric(info: LyricInfo?) {
        // A null lyric hides the lyric view.
        if (info == null) {
            lyricView.visibility = View.GONE
        } else {
            lyricView.setLyric(info)
            lyricView.visibility = View.VISIBLE
        }
    }

    private fun updateLyricTime(time: Long) {
        if (isSeeking) {
            return
        }
        // Ticks are dropped while the lyric view is hidden.
        if (lyricView.visibility == View.VISIBLE) {
            lyricView.updateTime(time)
        }
    }

    override fun onDestroy() {
        // Detaches the surface again at destroy, in case the surface callback did not run.
        viewModel.detachSurface(ttrVideo)
        super.onDestroy()
    }

    private fun showLikeAnimation(motionEvent: MotionEvent) {
        // Once more than five like effects are held, further double taps are ignored.
        if (animationViews.size > 5) return
        LoginStatusHelper(context).requireLogin(false, UserLoginConfig.likeTip).subscribe({

            // Runs only after login is confirmed. It turns off the double-click guide, plays the
            // effect, and sends a like only when the tweet isn't already liked, so a double tap
            // never unlikes.
            if (it) {
                AppPreferences.needShowNewContentPageDoubleClickGuide = false
                LikeEffectHelper.playLikeAnimation(rootView, animationViews, motionEvent)
                if (!(tweetBean?.isLiked ?: false)) {
                    playContentCallback?.onLikeClick()
                }
            }

        })
    }

}
