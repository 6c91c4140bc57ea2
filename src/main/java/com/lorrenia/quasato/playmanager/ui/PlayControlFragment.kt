/*
 * Drives the player's bottom control panel: cover, seek bar, mode, previous, play/pause, next and
 * like buttons. onViewCreated wires the click listeners and subscribes to RxBus events, and each
 * event handler re-reads PlayDataManager and PlayerController on the main thread and redraws only
 * the views it affects; onStart redraws everything. While the fragment is resumed, a 100 ms timer
 * maps the player position onto a 200-step seek bar, and the isSeeking flag keeps that timer from
 * overwriting a drag in progress. Buttons act on PlayerController when a current media exists, and
 * otherwise start the whole list from index 0 through PlayerFacade.
 */
package com.lorrenia.quasato.playmanager.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.collection.ArrayMap
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setChangeAlphaWhenPressed
import com.lorrenia.framework.utils.ext.startSelfRotate
import com.lorrenia.framework.utils.ext.stopSelfRotate
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.general.view.STSeekBar
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerController.PlaybackStopReason
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.EmptyHolderThree
import com.lorrenia.quasato.player.event.PlayFlag
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.PlaybackResult
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.recording.likeRecording
import com.lorrenia.quasato.recording.unlikeRecording
import com.lorrenia.quasato.recording.RecordingLikeEvent
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.view.animView.HeartView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 播放器底部控制面板（播放/暂停/上下首/模式/喜欢）。
 */
class PlayControlFragment : BaseFragment2() {

    /**
     * Interval subscription created in onResume and disposed in onPause; null until the first
     * onResume.
     */
    private var progressTimer: Disposable? = null
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; updateProgress skips its seek bar
     * write while this is set.
     */
    private var isSeeking = false
    /**
     * Captured in onSeekStart only when the duration is positive, then read in onSeekStop to
     * decide whether to call syncPlaybackState.
     */
    private var wasPlayingBeforeSeek = false

    // 视图绑定
    private val ivCover: ImageView by bindView(R.id.iv_cover)
    /**
     * Its max is set to 200 in setupListeners, so progress is in 0..200 steps, not milliseconds.
     */
    private val sbPlay: STSeekBar by bindView(R.id.sb_play)
    private val ivMode: ImageView by bindView(R.id.iv_mode)
    private val ivPre: ImageView by bindView(R.id.iv_pre)
    private val ivPlay: ImageView by bindView(R.id.iv_play)
    private val ivNext: ImageView by bindView(R.id.iv_next)
    /**
     * setState gets true as its second argument only from onLikeClick; every refresh path passes
     * false.
     */
    private val ivLike: HeartView by bindView(R.id.iv_like)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_play_manager_control, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and bus subscriptions are installed once per created view, before the first
        // refreshAllState in onStart.
        setupListeners()
        bindPlayerEvents()
    }

    override fun onStart() {
        super.onStart()
        // Redraws every control from current manager and player state each time the fragment
        // starts, so the panel does not rely on having seen every bus event.
        refreshAllState()
    }

    override fun onResume() {
        super.onResume()
        // The progress timer runs only between onResume and onPause.
        startProgressTimer()
    }

    override fun onPause() {
        super.onPause()
        stopProgressTimer()
    }

    override fun onStop() {
        super.onStop()
        // Stops the cover rotation; the next onStart reaches updatePlayButton, which restarts it
        // if the player is playing.
        cancelHideControls()
    }

    /**
     * Only RecordingLikeEvent and NamedFlag carry data that is used; the other events just trigger
     * a re-read of shared state. Each stream is observed on the main thread because its handler
     * touches views.
     */
    private fun bindPlayerEvents() {
        addDisposable(RxBus.getInstance().toObservable(RecordingRef::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateCover()
                updateLikeState()
            })

        addDisposable(RxBus.getInstance().toObservable(PlayPair::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updatePlayButton()
            })

        addDisposable(RxBus.getInstance().toObservable(EmptyHolderThree::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateModeIcon()
            })

        addDisposable(RxBus.getInstance().toObservable(PlaybackResult::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updatePlayButton()
            })

        // PlayFlag refreshes the enabled state, cover and mode icon, but not the play button or
        // like state.
        addDisposable(RxBus.getInstance().toObservable(PlayFlag::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateControlsEnabled()
                updateCover()
                updateModeIcon()
            })

        // 喜欢状态变更 RxBus
        addDisposable(RxBus.getInstance().toObservable(RecordingLikeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                handleLikeChanged(event)
            })
        addDisposable(RxBus.getInstance().toObservable(NamedFlag::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                handleNamedFlag(event)
            })
    }

    private fun handleNamedFlag(event: NamedFlag) {
        // A null name is ignored, and with no current media the right side is null, so a non-null
        // name cannot match either.
        if (event.name != null && event.name == PlayDataManager.getCurrentMedia()?.smId) {
            if (event.enable) ivLike.setState(HeartView.HeartViewState.LIKE, false)
            else ivLike.setState(HeartView.HeartViewState.UNLIKE, false)
            // Keeps the current item's like flag in step with the heart, so a later
            // updateLikeState shows the same state.
            PlayDataManager.getCurrentMedia()?.recordings?.updateLike(event.enable)
        }
    }

    private fun setupListeners() {
        ivMode.setOnClickListener { onModeClick() }
        ivMode.setChangeAlphaWhenPressed()
        ivPre.setOnClickListener { playPrevious() }
        ivPre.setChangeAlphaWhenPressed()
        ivPlay.setOnClickListener { togglePlayback() }
        ivPlay.setChangeAlphaWhenPressed()
        ivNext.setOnClickListener { playNext() }
        ivNext.setChangeAlphaWhenPressed()
        // 点赞前需要先确认登录状态
        ivLike.setOnClickListener {
            // requireLogin emits a boolean; onLikeClick runs only when it is true, so a user who
            // declines login sees no change.
            LoginStatusHelper(activity)
                .requireLogin(false, UserLoginConfig.defaultTip)
                .subscribe { loggedIn ->
                    if (loggedIn) {
                        onLikeClick()
                    }
                }
        }
        ivCover.setOnClickListener {
            // The cover opens the player page only for a current media, not for the first-item
            // fallback used by updateCover.
            if (PlayDataManager.getCurrentMedia() != null) {
                PlayerFacade.openPlayerPage(context, "player_list")
            }
        }
        // 200 steps: a position of 90 s in a 180 s track maps to progress 100.
        sbPlay.max = 200
        sbPlay.secondaryProgress = 0
        // Clears the drag flag whenever the view is rebuilt, so the progress timer is not stuck
        // off.
        isSeeking = false
        sbPlay.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                onSeekStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onSeekStop()
            }

            // Dragging has no live effect; the seek is applied only when tracking stops.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
        })
        sbPlay.setClickableProgress(true)
    }

    // 启动时执行所有状态更新
    private fun refreshAllState() {
        updateControlsEnabled()
        updateCover()
        updateLikeState()
        updateModeIcon()
        updatePlayButton()
    }

    /**
     * Each of the three repeat modes has its own icon; onModeClick cycles through them in the same
     * order.
     */
    private fun updateModeIcon() {
        when (PlayDataManager.getRepeatMode()) {
            PlayDataManager.PlayMode.SEQUENCE -> ivMode.setImageResource(R.drawable.icon_miniplayer_mode_loop)
            PlayDataManager.PlayMode.SINGLE_REPEAT -> ivMode.setImageResource(R.drawable.icon_miniplayer_mode_single)
            PlayDataManager.PlayMode.SHUFFLE -> ivMode.setImageResource(R.drawable.icon_miniplayer_mode_random)
        }
    }

    private fun updateCover() {
        // With no current media, the first list item stands in, so an idle list still shows a
        // cover; an empty list clears the image.
        val currentMedia = PlayDataManager.getCurrentMedia()
            ?: if (PlayDataManager.getMediaCount() > 0) PlayDataManager.getMediaAt(0) else null

        if (currentMedia != null) {
            ImageLoader2.with(this@PlayControlFragment)
                .load(currentMedia.coverUrl)
                .dontAnimate()
                .centerCrop()
                .into(ivCover)
        } else {
            ivCover.setImageDrawable(null)
        }
    }

    private fun updateLikeState() {
        // Same first-item fallback as updateCover, so the heart reflects the item shown on the
        // cover.
        val currentMedia = PlayDataManager.getCurrentMedia()
            ?: if (PlayDataManager.getMediaCount() > 0) PlayDataManager.getMediaAt(0) else null

        if (currentMedia != null) {
            if (currentMedia.isLiked) {
                ivLike.setState(HeartView.HeartViewState.LIKE, false)
            } else {
                ivLike.setState(HeartView.HeartViewState.UNLIKE, false)
            }
        } else {
            ivLike.setState(HeartView.HeartViewState.UNLIKE, false)
        }
    }

    private fun handleLikeChanged(event: RecordingLikeEvent) {
        // Matched by recordingId, unlike handleNamedFlag, which matches by smId; both update the
        // heart and the stored like flag.
        val currentMediaId = PlayDataManager.getCurrentMedia()?.recordingId
        if (event.recordingId == currentMediaId) {
            if (event.liked) {
                ivLike.setState(HeartView.HeartViewState.LIKE, false)
            } else {
                ivLike.setState(HeartView.HeartViewState.UNLIKE, false)
            }
            PlayDataManager.getCurrentMedia()?.recordings?.updateLike(event.liked)
        }
    }

    private fun updatePlayButton() {
        // Playing shows the pause icon and starts the cover rotation; any other state shows the
        // play icon and stops it.
        if (PlayerController.getInstance().isPlaying()) {
            ivPlay.setImageResource(R.drawable.icon_miniplayer_pause_black)
            scheduleHideControls()
        } else {
            ivPlay.setImageResource(R.drawable.icon_miniplayer_play_black)
            cancelHideControls()
        }
    }

    private fun scheduleHideControls() {
        // Despite the name, this only starts rotating the cover, passing 6000L to startSelfRotate.
        ivCover.startSelfRotate(6000L)
    }

    private fun cancelHideControls() {
        ivCover.stopSelfRotate()
    }

    private fun startProgressTimer() {
        // Observable.interval emits on RxJava's computation scheduler by default, so ticks are
        // moved to the main thread before touching the seek bar.
        progressTimer = Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateProgress()
            }
    }

    private fun stopProgressTimer() {
        progressTimer?.dispose()
    }

    private fun updateProgress() {
        val player = PlayerController.getInstance()
        val duration = player.getDuration()
        // A non-positive duration means no usable length yet, so the bar is left as it is;
        // dragging also suppresses updates.
        if (duration > 0 && !isSeeking) {
            val position = player.getCurrentPosition()
            // Float division avoids integer truncation: position 45000 of duration 180000 gives
            // 0.25 × 200 = 50.
            val progress = (position.toFloat() / duration * 200).toInt()
            sbPlay.setProgress(progress)
        }
    }

    private fun updateControlsEnabled() {
        // An empty list hides the seek bar, disables and dims the buttons to 0.5 alpha and forces
        // the heart to unliked. The cover is dimmed but stays clickable; its listener checks for a
        // current media itself.
        if (PlayDataManager.isEmpty()) {
            sbPlay.visibility = View.GONE
            ivLike.isEnabled = false
            ivPre.isEnabled = false
            ivPlay.isEnabled = false
            ivNext.isEnabled = false
            ivMode.isEnabled = false

            ivCover.alpha = 0.5.toFloat()
            ivLike.alpha = 0.5.toFloat()
            ivLike.setState(HeartView.HeartViewState.UNLIKE, false)
            ivPre.alpha = 0.5.toFloat()
            ivPlay.alpha = 0.5.toFloat()
            ivNext.alpha = 0.5.toFloat()
            ivMode.alpha = 0.5.toFloat()
        } else {
            sbPlay.visibility = View.VISIBLE
            ivLike.isEnabled = true
            ivPre.isEnabled = true
            ivPlay.isEnabled = true
            ivNext.isEnabled = true
            ivMode.isEnabled = true

            ivCover.alpha = 1.0.toFloat()
            ivLike.alpha = 1.0.toFloat()
            ivPre.alpha = 1.0.toFloat()
            ivPlay.alpha = 1.0.toFloat()
            ivNext.alpha = 1.0.toFloat()
            ivMode.alpha = 1.0.toFloat()
        }
    }

    private fun togglePlayback() {
        // Does nothing on an empty list. With items but no current media it starts the list;
        // otherwise it pauses if playing and calls switchTrack if not.
        if (PlayDataManager.getMediaCount() <= 0) return
        if (PlayDataManager.getCurrentMedia() == null) {
            openPlayerList()
        } else if (PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().pause()
        } else {
            PlayerController.getInstance().switchTrack()
        }
    }

    private fun playPrevious() {
        // The guards differ between the three buttons: count > 0 for play, hasMedia here,
        // isAvailable for next.
        if (!PlayDataManager.hasMedia()) return
        if (PlayDataManager.getCurrentMedia() == null) {
            openPlayerList()
        } else {
            PlayerController.getInstance().playPrevious(PlaybackStopReason.SWITCH)
        }
    }

    private fun playNext() {
        if (PlayDataManager.isAvailable()) {
            if (PlayDataManager.getCurrentMedia() == null) {
                openPlayerList()
            } else {
                PlayerController.getInstance().playNext(PlaybackStopReason.SWITCH)
            }
        }
    }

    private fun openPlayerList() {
        // Builds a start config from a log record with source "player_list", then plays the whole
        // manager list from index 0 with no further argument.
        val startPlayConfig = PlayerConfig.createFromLogRecord(LogRecordBean("player_list", "", 0))
        PlayerFacade.playPlayerList(
            PlayDataManager.getMediaList(),
            0,
            startPlayConfig, null,
        )
    }

    private fun onSeekStart() {
        // Set before the duration check, so the timer pauses even when the player has no length.
        isSeeking = true
        val player = PlayerController.getInstance()
        if (player.getDuration() > 0L) {
            wasPlayingBeforeSeek = player.isPlaying()
            // Pauses during the drag, remembering the prior play state so onSeekStop can restore
            // it.
            player.pause()
            player.startSeek()
        }
    }

    private fun onSeekStop() {
        // Cleared first, so the timer resumes on its next tick after the seek below.
        isSeeking = false
        val player = PlayerController.getInstance()
        val duration = player.getDuration()
        if (duration > 0L) {
            val progress = sbPlay.getProgress()
            // Inverse of updateProgress: progress 50 of a 180000 ms duration gives 50 / 200 ×
            // 180000 = 45000.
            val seekPosition = (progress.toFloat() / 200 * duration).toInt()

            player.seekTo(true, seekPosition)
            if (wasPlayingBeforeSeek) {
                // Called only when playback was running at drag start, so a paused track stays
                // paused after seeking.
                player.syncPlaybackState()
            }
            // stopSeek comes after seekTo and the sync, closing the startSeek begun in
            // onSeekStart.
            player.stopSeek()
        }
    }

    private fun onModeClick() {
        // Cycles SEQUENCE → SINGLE_REPEAT → SHUFFLE → SEQUENCE.
        when (PlayDataManager.getRepeatMode()) {
            PlayDataManager.PlayMode.SEQUENCE -> {
                PlayDataManager.setRepeatMode(PlayDataManager.PlayMode.SINGLE_REPEAT)
            }

            PlayDataManager.PlayMode.SINGLE_REPEAT -> {
                PlayDataManager.setRepeatMode(PlayDataManager.PlayMode.SHUFFLE)
            }

            PlayDataManager.PlayMode.SHUFFLE -> {
                PlayDataManager.setRepeatMode(PlayDataManager.PlayMode.SEQUENCE)
            }
        }
        // The mode is read back after being set, so the toast and icon show what the manager
        // actually holds; the icon is updated here directly rather than waiting for a bus event.
        showModeTip(PlayDataManager.getRepeatMode())
        updateModeIcon()

        // Passes null media, so the mode event is logged with an empty parameter map.
        logPlayerAction(null, "mode")
    }

    private fun showModeTip(mode: PlayDataManager.PlayMode) {
        when (mode) {
            PlayDataManager.PlayMode.SEQUENCE ->
                showToastResId(R.string.player_change_mode_loop_tip)

            PlayDataManager.PlayMode.SINGLE_REPEAT ->
                showToastResId(R.string.player_change_mode_single_tip)

            PlayDataManager.PlayMode.SHUFFLE ->
                showToastResId(R.string.player_change_mode_shuffle_tip)
        }
    }

    /**
     * 喜欢按钮点击
     */
    private fun onLikeClick() {
        val mediaItem = PlayDataManager.getCurrentMedia()
            ?: if (PlayDataManager.getMediaCount() > 0) PlayDataManager.getMediaAt(0) else null
        if (mediaItem != null) {
            if (mediaItem.isLiked) {
                // The heart changes before the request finishes; request errors are not surfaced
                // to the user here.
                ivLike.setState(HeartView.HeartViewState.UNLIKE, true)
                unlikeRecording(mediaItem.recordingId, mediaItem.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribeIgnoringErrors()
            } else {
                ivLike.setState(HeartView.HeartViewState.LIKE, true)
                likeRecording(mediaItem.recordingId, mediaItem.smId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribeIgnoringErrors()
            }
        }
        // Logged even when there is no media item, with empty parameters in that case.
        logPlayerAction(mediaItem, "like")
    }

    private fun logPlayerAction(currentMedia: MediaItem?, action: String) {
        // Parameters are filled only for a non-null item; sm_id comes through the nested
        // recordings and may be null.
        val params = ArrayMap<String, Any?>()
        currentMedia?.let {
            params["user_id"] = it.userId
            params["sm_id"] = it.recordings?.recording?.smId
            params["media_type"] = it.mediaType
        }

        EventLogger.getInstance().logEvent("player_list", action, null, params)
    }

    companion object
}
