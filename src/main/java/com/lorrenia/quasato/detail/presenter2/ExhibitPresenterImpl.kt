/*
 * Runs a paged detail screen of tweets and plays the current page's media on one of two shared
 * players: the recording player for PreludeModel items and the video player for VerticalVideoModel
 * items. pausePlayer seeds the list from the intent's tweet, or fetches it by id, and loadComments
 * appends pages of related tweets, using searchKeyword as the cursor for the next page.
 * currentPosition indexes items, and the item callbacks act only through whenCurrent, which checks
 * the origin against the tweet at that index. A Handler loop pushes progress to the view every 200
 * ms between resume and pause, and also delivers delayed show and hide messages. RxBus handlers
 * patch tweet beans in place and rebuild the affected models.
 */
package com.lorrenia.quasato.detail.presenter2

import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.format.DateUtils.WEEK_IN_MILLIS
import android.view.Surface
import androidx.core.math.MathUtils
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.parseUriOrNull
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.recording.publishRecording
import com.lorrenia.quasato.recording.unpublishRecording
import com.lorrenia.quasato.tweet.action.likeTweet
import com.lorrenia.quasato.tweet.action.unlikeTweet
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.tweet.action.TweetDislikedEvent
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.detail.adapter.AudioExhibitAdapter.AudioExhibitModel
import com.lorrenia.quasato.detail.adapter.ExhibitEmptyComponent.ExhibitEmptyModel
import com.lorrenia.quasato.detail.adapter.ExhibitVideoBinder.VideoModel
import com.lorrenia.quasato.detail.adapter.PreludeAdapter.PreludeModel
import com.lorrenia.quasato.detail.adapter.TweetExhibitDelegate.TweetItemModel
import com.lorrenia.quasato.detail.adapter.TweetExhibitAdapter.TweetModel as VerticalVideoModel
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.detail.event.ExhibitEvent
import com.lorrenia.quasato.detail.event.RepostEvent
import com.lorrenia.quasato.detail.presenter.VideoPlayerPresenter
import com.lorrenia.quasato.detail.presenter.VideoPlayerView
import com.lorrenia.quasato.event.TweetWithActionEvent
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.player.DispatchingPlayer
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.Player2
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.getPlayerInstance
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.share.model.ShareRecordingResultEvent
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Passes itself to its own Handler, so every posted message is handled by handleMessage below. It
 * also listens for progress and state changes from both players.
 */
class ExhibitPresenterImpl(val logParams: LogSource) : VideoPlayerPresenter(), Handler.Callback, Playback.ProgressListener, Player2.PlayerEventListener {
    override fun attachView(view: VideoPlayerView) {
        super.attachView(view)
        // Registers the RxBus handlers each time a view is attached. Their showList calls
        // therefore reach the newly attached view.
        subscribeEvents()
    }

    override fun resume() {
        super.resume()
        recordPlayer.addListener(this)
        videoPlayer.addStateListener(this)
        // Starts the progress loop. handleMessage posts the next update itself every 200 ms, until
        // pause removes it.
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
    }

    override fun pause() {
        // The loop is stopped first so that no update is sent after the listeners are gone. Only
        // the video player is paused here; the recording player just loses this listener.
        handler.removeMessages(MSG_UPDATE_PROGRESS)
        recordPlayer.removeListener(this)
        videoPlayer.removeStateListener(this)
        videoPlayer.pause()
        super.pause()
    }

    override fun pausePlayer() {
        // Reads the tweet passed in the intent. If createItem returns null (no extra, or an
        // unsupported tweet type), the same tweet is fetched by primaryTweetId instead.
        tweetContainer = data.getParcelableExtra<TweetContainerBean>("extra_tweet_container")
        // At this point currentPosition is still -1, so position 0 gets false for the createItem
        // flag (0 <= -1 fails).
        createItem(0, tweetContainer)?.let { item ->
            items.add(item)
            // Starts playback of the first item and sets currentPosition to 0 before the list
            // reaches the view.
            onPageChanged(0)
            view?.showList(items, false)
            // Asks for the first related page, keyed by origin source, optional channel and
            // primary tweet id.
            loadComments(true)
        } ?: loadTweetById(primaryTweetId)
    }

    override fun releasePlayer() {
        // Picks the item whose media is currently playing in either player. If none is playing, it
        // falls back to previousPosition. Example: nothing playing and previousPosition 3 with 5
        // items gives 3; previousPosition -1 gives -1, and the check below turns that into 0.
        val position = items.indexOfFirst { it.isMediaCurrent }.takeIf { it >= 0 } ?: previousPosition
        // Resetting to -1 makes updateTitle inside onPageChanged treat the page as new and
        // schedule the controls to show; the second updateTitle then finds the positions equal.
        previousPosition = -1
        onPageChanged(if (position in items.indices) position else 0)
        updateTitle()
    }

    /**
     * A prelude item matches when the recording player is playing and its media id equals
     * PlayDataManager's current media. Any item matches when the video player is playing and its
     * URI string equals the tweet's first video URL.
     */
    private val TweetItemModel.isMediaCurrent: Boolean
        get() = (recordPlayer.isPlaying && this is PreludeModel && getPlayerData()?.mediaId == PlayDataManager.getCurrentMedia()?.mediaId)
                || (videoPlayer.isPlaying && videoPlayer.getUri().toString() == getTweet().tweetBean?.videos?.firstOrNull()?.mediaUrl)

    override fun resumePlayer() {
        // Requests the next page using the cursor saved from the last response, not the primary
        // tweet id.
        loadComments(false)
    }

    override fun bindSurface(origin: TweetContainerBean, surface: Surface) {
        // Stores the surface under the tweet id even when the item is not current, so
        // onPageChanged can attach it later when that page is selected.
        surfaces[origin.tweetBean?.tweetId] = surface
        items.getOrNull(currentPosition)?.let { item ->
            if (item.getTweet() == origin) {
                recordPlayer.setSurface(surface)
                videoPlayer.surface = surface
            }
        }
    }

    override fun unbindSurface(origin: TweetContainerBean, surface: Surface) {
        // Drops the stored surface. The players are only told to clear it when the origin is the
        // current item.
        surfaces.remove(origin.tweetBean?.tweetId)
        items.getOrNull(currentPosition)?.let { item ->
            if (item.getTweet() == origin) {
                recordPlayer.clearSurface(surface)
                videoPlayer.clearSurface(surface)
            }
        }
    }

    /**
     * Returns null before any page is selected (index -1) or when the index has run past the list.
     */
    override fun getCurrentTweet(): TweetContainerBean? = items.getOrNull(currentPosition)?.getTweet()

    /**
     * Returns the current page index, not a player state; it is -1 until the first onPageChanged.
     */
    override fun getPlayerState(): Int = currentPosition

    private val handler: Handler = Handler(this)

    /**
     * The page updateTitle last acted on. A value of -1 makes the next updateTitle treat the
     * current page as newly entered.
     */
    private var previousPosition: Int = -1
    /**
     * Index into items for the page being played. It can fall outside the list, for example after
     * the last item completes; every lookup uses getOrNull.
     */
    private var currentPosition: Int = -1
    /**
     * Captured by onItemPause and read by onItemPrepare to decide whether playback resumes
     * afterwards.
     */
    private var wasPlaying: Boolean = false

    /**
     * Starts the media for the page at position and makes it current. An index outside the list
     * matches neither branch, so nothing starts, but currentPosition still moves to it.
     */
    override fun onPageChanged(position: Int) {
        (items.getOrNull(position) as? VerticalVideoModel)?.run {
            // If the first video URL is missing or does not parse, nothing is opened or played.
            // The surface is still assigned below.
            getTweet().tweetBean?.videos?.getOrNull(0)?.mediaUrl.parseUriOrNull()?.let {
                // Stops the recording player (reason AUTO) before the video player takes over.
                recordPlayer.stopPlayback(PlayerController.PlaybackStopReason.AUTO)
                // Passes the log map to the player with null values filtered out, so only keys
                // that have a value are sent.
                videoPlayer.open(it, true, false, buildLogMap(getTweet()).mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
                // When the player already reports itself prepared right after open, it is rewound
                // to 0, so the page starts from the beginning.
                if (videoPlayer.isPrepared()) {
                    videoPlayer.seekToPosition(0)
                }
                videoPlayer.play()
            }
            // Gives the video player this page's surface, or null if no surface has been bound for
            // it yet.
            videoPlayer.surface = surfaces[getTweet().tweetBean?.tweetId]
        } ?: (items.getOrNull(position) as? PreludeModel)?.run {
            // Stops the video player before the recording starts, so the two players do not both
            // run.
            videoPlayer.stop()
            PlayerFacade.playRecording(this.getTweet().tweetBean?.recoding, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(logParams)), logParams.pageName)
            // Hands the recording player the surface stored for this tweet, or null if none has
            // been bound.
            recordPlayer.setSurface(surfaces[getTweet().tweetBean?.tweetId])
        }
        // Pending progress and control timers are cancelled only on a real page change; choosing
        // the same page again keeps them.
        if (currentPosition != position) {
            cancelProgressMessages()
            currentPosition = position
        }
        updateTitle()
    }

    /**
     * True only while the current item's player is buffering. For the recording player that means
     * the raw codes -1 or 2, which onPlayerStateChanged also maps to BUFFERING. For the video
     * player it means the unified BUFFERING code.
     */
    val isCurrentPlaying: Boolean
        get() = when (items.getOrNull(currentPosition)) {
            is PreludeModel -> recordPlayer.player?.run {
                playbackState == 2 || playbackState == -1
            } ?: false
            is VerticalVideoModel -> videoPlayer.progress == PLAYBACK_STATE_BUFFERING
            else -> false
        }
    val isAnyPlaying: Boolean
        get() = recordPlayer.isPlaying || videoPlayer.isPlaying

    /**
     * Resumes or pauses the current item's player according to the playing flag. No volume is
     * changed here.
     */
    override fun setMuted(playing: Boolean) {
        items.getOrNull(currentPosition).let { item ->
            when (item) {
                is PreludeModel -> if (playing) {
                    recordPlayer.player?.resume()
                } else {
                    recordPlayer.pause()
                }
                is VerticalVideoModel -> if (playing) {
                    videoPlayer.play()
                } else {
                    videoPlayer.pause()
                }
                else -> Unit
            }
        }
        // Hides the progress after 3 s if something is playing. Otherwise a week-long delay keeps
        // it on screen. isAnyPlaying is read after the play or pause call above.
        scheduleProgressUpdate(hide = true, delay = if (isAnyPlaying) 3000L else WEEK_IN_MILLIS)
        scheduleControlUpdate(hide = true)
    }

    override fun isCurrent(origin: TweetContainerBean): Boolean {
        return items.getOrNull(currentPosition)?.getTweet() == origin
    }

    /**
     * Remembers whether the current player was running, then pauses it. For a prelude item it also
     * enters seek mode, which onItemPrepare ends. All pending progress and control messages are
     * cancelled.
     */
    override fun onItemPause(origin: TweetContainerBean) = whenCurrent(origin) {
        when (items.getOrNull(currentPosition)) {
            is PreludeModel -> {
                wasPlaying = recordPlayer.isPlaying
                recordPlayer.pause()
                recordPlayer.startSeek()
            }
            is VerticalVideoModel -> {
                wasPlaying = videoPlayer.isPlaying
                videoPlayer.pause()
            }
        }
        cancelProgressMessages()
    }

    /**
     * Clamps the seek target to one second before the end. Example: duration 60000 with progress
     * 65000 seeks to 59000, while progress 30000 seeks to 30000.
     */
    override fun onItemStop(origin: TweetContainerBean, progress: Int) = whenCurrent(origin) {
        when (items.getOrNull(currentPosition)) {
            is PreludeModel -> recordPlayer.seekTo(true, min(progress, (recordPlayer.duration - 1000L).toInt()))
            is VerticalVideoModel -> videoPlayer.seekToPosition(min(progress, (videoPlayer.getDuration() - 1000L).toInt()))
        }
    }

    /**
     * Resumes only if onItemPause found the player running. stopSeek closes the seek mode opened
     * there. The progress and controls then hide on their usual delays.
     */
    override fun onItemPrepare(origin: TweetContainerBean) = whenCurrent(origin) {
        when (items.getOrNull(currentPosition)) {
            is PreludeModel -> {
                if (wasPlaying) {
                    recordPlayer.player?.resume()
                }
                recordPlayer.stopSeek()
            }
            is VerticalVideoModel -> if (wasPlaying) {
                videoPlayer.play()
            }
        }
        scheduleProgressUpdate(hide = true)
        scheduleControlUpdate(hide = true)
    }

    /**
     * Acts as a toggle. If a progress hide is still pending, the progress and controls are hidden
     * right away. Otherwise the progress is shown unless the player is buffering, the controls are
     * shown, and both hide later.
     */
    override fun onItemReady(origin: TweetContainerBean) = whenCurrent(origin) {
        if (handler.hasMessages(MSG_HIDE_PROGRESS)) {
            scheduleProgressUpdate(hide = true, delay = 0)
            scheduleControlUpdate(hide = true)
        } else {
            if (!isCurrentPlaying) {
                scheduleProgressUpdate(true, true, if (isAnyPlaying) 3000L else WEEK_IN_MILLIS)
            }
            scheduleControlUpdate(true, true)
        }
    }

    /**
     * Checks the origin directly instead of using whenCurrent, so an error from a page that is not
     * current is ignored without calling onItemChecked.
     */
    override fun onItemError(origin: TweetContainerBean) {
        if (origin == items.getOrNull(currentPosition)?.getTweet()) {
            scheduleProgressUpdate(true, true)
            scheduleControlUpdate(true, true)
        }
    }

    /**
     * Shows the controls (hidden again after 3 s) and passes the position and height on to the
     * view.
     */
    override fun onItemProgress(origin: TweetContainerBean, posY: Int, height: Int) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        view?.onItemUpdated(origin, posY, height)
    }

    /**
     * Chooses the request by tweet type. Video tweets call likeTweet or unlikeTweet, and record
     * tweets call publishRecording or unpublishRecording, each according to the bean's isLiked
     * flag. A click with the matching name is logged in both cases.
     */
    override fun onItemComplete(origin: TweetContainerBean) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        val eventData = buildLogMap(origin)
        when (origin.tweetBean?.tweetType) {
            "video" -> {
                val tweetId = origin.tweetBean?.tweetId
                if (origin.tweetBean?.isLiked == true) {
                    // The request is started and its result is not used here; no item is changed
                    // by this call.
                    tweetId?.let { likeTweet(it).subscribeIgnoringErrors() }
                    EventLogger.getInstance().logClick(logParams.pageName, "like", logParams.getSourceName(), eventData)
                } else {
                    tweetId?.let { unlikeTweet(it).subscribeIgnoringErrors() }
                    EventLogger.getInstance().logClick(logParams.pageName, "unlike", logParams.getSourceName(), eventData)
                }
            }
            "record" -> {
                // Record tweets are addressed by the nested recording id, with the tweet id passed
                // along; nothing is sent if the recording id is null.
                val recordingId = origin.tweetBean?.recoding?.recording?.id
                if (origin.tweetBean?.isLiked == true) {
                    recordingId?.let { publishRecording(it, origin.tweetBean?.tweetId).compose(RxCache.passThroughTransformer()).subscribeIgnoringErrors() }
                    EventLogger.getInstance().logClick(logParams.pageName, "like", logParams.getSourceName(), eventData)
                } else {
                    recordingId?.let { unpublishRecording(it, origin.tweetBean?.tweetId).compose(RxCache.passThroughTransformer()).subscribeIgnoringErrors() }
                    EventLogger.getInstance().logClick(logParams.pageName, "unlike", logParams.getSourceName(), eventData)
                }
            }
        }
    }

    /**
     * Shows the controls, asks the view to handle onItemLiked for this tweet, and logs a "comment"
     * click.
     */
    override fun onItemSeek(origin: TweetContainerBean) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        view?.onItemLiked(origin)
        val eventData = buildLogMap(origin)
        EventLogger.getInstance().logClick(logParams.pageName, "comment", logParams.getSourceName(), eventData)
    }

    /**
     * Shows the controls, calls the view's onLoadComplete, and logs a "gift" click.
     */
    override fun onItemSelected(origin: TweetContainerBean) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        view?.onLoadComplete()
        val eventData = buildLogMap(origin)
        EventLogger.getInstance().logClick(logParams.pageName, "gift", logParams.getSourceName(), eventData)
    }

    /**
     * Logs a "download" click and hands the same event map, plus the intent's log bean, to the
     * view.
     */
    override fun onItemPlay(origin: TweetContainerBean, index: Int) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        val eventData = buildLogMap(origin)
        EventLogger.getInstance().logClick(logParams.pageName, "download", logParams.getSourceName(), eventData)
        // dataSource is null when the intent extra is missing or is not a TweetTrendLogBean.
        view?.onPlayStop(origin, index, eventData, dataSource)
    }

    /**
     * Logs a "share" click and passes the item's position, height, index and event data on to the
     * view.
     */
    override fun onItemState(origin: TweetContainerBean, posY: Int, height: Int, index: Int) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        val eventData = buildLogMap(origin)
        EventLogger.getInstance().logClick(logParams.pageName, "share", logParams.getSourceName(), eventData)
        view?.onPlayStart(origin, posY, height, index, eventData, dataSource)
    }

    override fun onItemRemoved(origin: TweetContainerBean) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        PlayDataManager.getCurrentMedia()?.let {
            // Sends the view the media PlayDataManager holds as current, if there is any; then
            // logs an "enter_recording" click.
            view?.onPlayerItem(it)
        }
        val eventData = buildLogMap(origin)
        EventLogger.getInstance().logClick(logParams.pageName, "enter_recording", logParams.getSourceName(), eventData)
    }

    /**
     * Shows the controls and calls the view's onItemFollowed for this tweet.
     */
    override fun onItemVisible(origin: TweetContainerBean) = whenCurrent(origin) {
        scheduleControlUpdate(true, true)
        view?.onItemFollowed(origin)
    }

    override fun onProgress(mp: Playback, state: Int) {
        // The state arrives already in the PLAYBACK_STATE codes and is passed on without
        // translation.
        handlePlaybackState(state)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // 录音播放器的状态转换为统一的播放状态
        when (playbackState) {
            -1, 2 -> handlePlaybackState(PLAYBACK_STATE_BUFFERING)
            // Example: raw state 3 with playWhenReady false becomes PAUSED (21); with
            // playWhenReady true it becomes STARTED (23). Codes not listed are ignored.
            1 -> handlePlaybackState(PLAYBACK_STATE_IDLE)
            3 -> handlePlaybackState(if (playWhenReady) PLAYBACK_STATE_STARTED else PLAYBACK_STATE_PAUSED)
            4 -> handlePlaybackState(PLAYBACK_STATE_COMPLETED)
            else -> Unit
        }
    }

    override fun onPlayerError(e: Exception?) {
        // Shows the progress and cancels any pending progress hide, without re-arming it.
        scheduleProgressUpdate(true, false)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_UPDATE_PROGRESS -> {
                // Removing the pending update before posting the next one keeps exactly one update
                // in the queue, even if resume posts another.
                handler.removeMessages(MSG_UPDATE_PROGRESS)
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200L)
                // For any other item type, the loop keeps running but sends nothing to the view.
                when (items.getOrNull(currentPosition)) {
                    is PreludeModel -> view?.onItemChangedWithProgress(currentPosition, recordPlayer.isPlaying, recordPlayer.duration.toInt(), recordPlayer.currentPosition.toInt())
                    is VerticalVideoModel -> view?.onItemChangedWithProgress(currentPosition, videoPlayer.isPlaying, videoPlayer.getDuration().toInt(), videoPlayer.getCurrentPosition().toInt())
                }
            }
            // Also drops a pending SHOW_LOADING. Example: BUFFERING at 0 ms posts SHOW_LOADING for
            // 500 ms; if STARTED arrives at 300 ms, the loading indicator never appears.
            MSG_HIDE_LOADING -> {
                handler.removeMessages(MSG_HIDE_LOADING)
                handler.removeMessages(MSG_SHOW_LOADING)
                view?.onItemUnchecked(currentPosition, false)
            }
            MSG_SHOW_LOADING -> {
                view?.onItemUnchecked(currentPosition, true)
                view?.showError()
            }
            MSG_SHOW_PROGRESS -> {
                handler.removeMessages(MSG_SHOW_PROGRESS)
                view?.showEmpty()
            }
            MSG_HIDE_PROGRESS -> {
                handler.removeMessages(MSG_HIDE_PROGRESS)
                view?.showError()
            }
            MSG_SHOW_CONTROL -> {
                handler.removeMessages(MSG_SHOW_CONTROL)
                view?.hideLoading()
            }
            MSG_HIDE_CONTROL -> {
                handler.removeMessages(MSG_HIDE_CONTROL)
                view?.onRefreshComplete()
            }
        }
        // Every message, including unknown codes, is reported as handled.
        return true
    }

    /**
     * When the origin is not the current item, the view is told that tweet's index (-1 if it is no
     * longer in the list), and func is skipped.
     */
    private fun whenCurrent(origin: TweetContainerBean, func: () -> Unit) {
        if (origin != items.getOrNull(currentPosition)?.getTweet()) {
            val index = items.indexOfFirst { it.getTweet() == origin }
            view?.onItemChecked(index)
            return
        }
        func()
    }

    private fun updateTitle() {
        val title = items.getOrNull(currentPosition)?.getTweet()?.tweetBean?.recoding?.songName
        // An item without a recording song name gets an empty title.
        view?.onMessage(title ?: "")
        view?.onItemChecked(currentPosition)
        if (currentPosition != previousPosition) {
            // The controls are shown only on the first updateTitle for a page. previousPosition
            // then records that page, so later calls skip this step.
            scheduleControlUpdate(true, true)
            previousPosition = currentPosition
        }
    }

    /**
     * 删除一条作品
     */
    private fun removeTweet(tweetId: String) {
        // Nothing happens when no item has this tweet id.
        val index = items.indexOfFirst { t ->
            t.getTweet().tweetBean?.tweetId == tweetId
        }
        if (index != -1) {
            // Setting -1 makes the page chosen after the delay count as newly entered in
            // updateTitle.
            previousPosition = -1
            items.removeAt(index)
            if (items.size > 0) {
                // The second argument is true while a next-page cursor exists.
                view?.showList(items, !searchKeyword.isNullOrEmpty())
            } else {
                // An empty list is shown with a single empty model flagged false, the same model
                // used for load failures.
                view?.showList(listOf(ExhibitEmptyModel(false)), false)
            }
            // 延时后切换到被删除位置附近的作品
            AndroidSchedulers.mainThread().scheduleDirect({
                // Example: with 5 items, removing index 4 leaves 4 items, and clamp(4, 0, 3)
                // selects index 3; removing index 1 selects the item that moved into index 1.
                onPageChanged(MathUtils.clamp(index, 0, items.size - 1))
            }, 1000, TimeUnit.MILLISECONDS)
        }
    }

    private fun handlePlaybackState(state: Int) {
        when (state) {
            PLAYBACK_STATE_BUFFERING -> {
                // Loading is shown only after BUFFERING_DELAY_SHOW; a STARTED or PAUSED state
                // within that delay cancels it through MSG_HIDE_LOADING.
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, BUFFERING_DELAY_SHOW)
            }
            PLAYBACK_STATE_STARTED -> {
                handler.sendEmptyMessage(MSG_HIDE_LOADING)
            }
            PLAYBACK_STATE_PAUSED -> {
                handler.sendEmptyMessage(MSG_HIDE_LOADING)
                // If a progress hide was pending, it is re-armed with the default 3 s delay.
                if (handler.hasMessages(MSG_HIDE_PROGRESS)) {
                    scheduleProgressUpdate(hide = true)
                }
            }
            PLAYBACK_STATE_COMPLETED -> {
                // Moves to the next page. Example: finishing index 4 of 5 items calls
                // onPageChanged(5), which is outside the list, so playback stops advancing.
                onPageChanged(currentPosition + 1)
            }
            else -> Unit
        }
        // Runs for every state. The view flag is true for a playing video item, or for a playing
        // prelude whose recording is a video.
        val item = items.getOrNull(currentPosition)
        val isLoading = if (isAnyPlaying && item is PreludeModel) {
            item.getTweet().tweetBean?.recoding?.isVideo() == true
        } else {
            isAnyPlaying && item is VerticalVideoModel
        }
        view?.setLoading(isLoading)
    }

    /**
     * Each argument works in three ways: null leaves that message alone, false cancels it, and
     * true posts it again. Example: (true, true) shows the controls now and hides them after 3000
     * ms; delayed = false hides them at once.
     */
    private fun scheduleControlUpdate(show: Boolean? = null, hide: Boolean? = null, delayed: Boolean = true) {
        show?.also {
            handler.removeMessages(MSG_SHOW_CONTROL)
            if (it) {
                handler.sendEmptyMessage(MSG_SHOW_CONTROL)
            }
        }
        hide?.also {
            handler.removeMessages(MSG_HIDE_CONTROL)
            if (it) {
                if (delayed) {
                    handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 3000)
                } else {
                    handler.sendEmptyMessage(MSG_HIDE_CONTROL)
                }
            }
        }
    }

    /**
     * Uses the same three-way show and hide arguments as scheduleControlUpdate, but the hide delay
     * is a parameter. onItemReady passes 0 to hide at once; setMuted passes WEEK_IN_MILLIS so
     * nothing hides while idle.
     */
    private fun scheduleProgressUpdate(show: Boolean? = null, hide: Boolean? = null, delay: Long = 3000L) {
        show?.also {
            handler.removeMessages(MSG_SHOW_PROGRESS)
            if (it) {
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS)
            }
        }
        hide?.also {
            handler.removeMessages(MSG_HIDE_PROGRESS)
            if (it) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, delay)
            }
        }
    }

    /**
     * Clears only the progress and control messages. The loading messages and the
     * MSG_UPDATE_PROGRESS loop keep running.
     */
    private fun cancelProgressMessages() {
        handler.removeMessages(MSG_SHOW_PROGRESS)
        handler.removeMessages(MSG_HIDE_PROGRESS)
        handler.removeMessages(MSG_SHOW_CONTROL)
        handler.removeMessages(MSG_HIDE_CONTROL)
    }

    /**
     * Next-page cursor taken from the last page response. It is null before any page arrives, and
     * a non-empty value enables refresh.
     */
    private var searchKeyword: String? = null

    private var tweetContainer: TweetContainerBean? = null

    private val httpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().httpClient()
    }

    /**
     * "deeplink" when the router's IntentChecker accepts the intent; otherwise the origin extra,
     * or "unknown" if that is missing. The value is read once and kept.
     */
    private val originSource by lazy {
        if (com.quavarex.router.IntentChecker.instance.isValid(data)) {
            "deeplink"
        } else {
            data.getStringExtra("extra_origin_source")
                    ?: "unknown"
        }
    }

    /**
     * Null when the extra is missing or has another type. It is sent with view callbacks and
     * merged into every log map.
     */
    private val dataSource by lazy {
        data.getParcelableExtra<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean
    }

    private val channelId by lazy { data.getStringExtra("extra_channel_id") }

    /**
     * Defaults to "-1" when the intent has no tweet id.
     */
    private val primaryTweetId by lazy { data.getStringExtra("sm_id") ?: "-1" }

    private val recordPlayer = PlayerController.getInstance()
    private val videoPlayer: DispatchingPlayer = getPlayerInstance()

    /**
     * All page models in display order. currentPosition and the RxBus handlers index into this
     * list.
     */
    private val items = ArrayList<TweetItemModel>()

    /**
     * Shows a placeholder marked true and stops the recording player while the tweet loads. On
     * error, the placeholder marked false is shown. On success, page 0 is selected even if
     * createItem returned null.
     */
    private fun loadTweetById(tweetId: String) {
        val subscriber = httpClient.api()
                .getTweet(tweetId)
                .compose(RxCache.passThroughTransformer())
                .doOnSubscribe {
                    view?.showList(listOf(ExhibitEmptyModel(true)), false)
                    // Stops the recording player (reason SWITCH) while the tweet is fetched.
                    recordPlayer.stopPlayback(PlayerController.PlaybackStopReason.SWITCH)
                }
                .subscribeWith(object : ApiSubscriber<TweetContainerBean>() {
                    override fun onData(model: TweetContainerBean) {
                        tweetContainer = model
                        createItem(0, model)?.let {
                            items.add(it)
                        }
                        onPageChanged(0)
                        view?.showList(items, true)
                        // The first related page is requested only after the primary tweet has
                        // loaded.
                        loadComments(true)
                    }

                    override fun showError(code: Int, msg: String?) {
                        Logger.e("ExhibitPresenterImpl onApiError: $code, $msg")
                        view?.showList(listOf(ExhibitEmptyModel(false)), false)
                    }

                    override fun onNetworkError() {
                        Logger.e("ExhibitPresenterImpl onNetError")
                        view?.showList(listOf(ExhibitEmptyModel(false)), false)
                    }

                    override fun onFinish() {
                    }
                })
        // The subscription is handed to addDisposable, like every request and bus subscription in
        // this class.
        addDisposable(subscriber.disposable)
    }

    private fun loadComments(isFirstPage: Boolean) {
        // The first page is keyed by origin source, the primary tweet id, and the channel id when
        // the intent has one. Later pages are keyed only by the cursor.
        val client = if (isFirstPage) {
            if (channelId != null) {
                httpClient.api().getExhibit(originSource, channelId, primaryTweetId, 0)
            } else {
                httpClient.api().getExhibit(originSource, primaryTweetId, 0)
            }
        } else {
            httpClient.api().getExhibit(searchKeyword)
        }
        val callback = client
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(ExhibitListCallback())
        addDisposable(callback.disposable)
    }

    private inner class ExhibitListCallback : ApiSubscriber<PageResponse<TweetContainerBean>>() {
        override fun onData(model: PageResponse<TweetContainerBean>) {
            // Each response replaces the cursor, so an empty or null callback means no next page.
            searchKeyword = model.callback
            // Indexes restart at 0 on each page, and that in-page index decides the position-based
            // flag in createItem. Tweets of unsupported types are dropped.
            model.items?.asSequence()?.mapIndexed { index, bean ->
                createItem(index, bean)
            }?.filterNotNull()?.let {
                items.addAll(it)
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        }

        override fun showError(code: Int, msg: String?) {
            Logger.e("ExhibitPresenterImpl onApiError: $code, $msg")
        }

        override fun onNetworkError() {
            Logger.e("ExhibitPresenterImpl onNetError")
        }

        override fun onFinish() {
            // Runs after both success and failure. Refresh stays enabled only while a cursor
            // exists.
            view?.setRefreshEnabled(!searchKeyword.isNullOrEmpty())
        }
    }

    /**
     * A record tweet becomes an AudioExhibitModel or a VideoModel depending on its recording's
     * media kind. A video tweet becomes a VerticalVideoModel. Any other type, or a null model,
     * gives null. The boolean flag is true for positions up to and including currentPosition.
     */
    private fun createItem(position: Int, model: TweetContainerBean?): TweetItemModel? = when {
        model != null && model.tweetBean?.tweetType == "record" && model.tweetBean?.recoding?.isAudio() == true -> {
            AudioExhibitModel(model, position <= currentPosition, LogRecordBean.obtain(logParams))
        }
        model != null && model.tweetBean?.tweetType == "record" && model.tweetBean?.recoding?.isVideo() == true -> {
            VideoModel(model, position <= currentPosition, LogRecordBean.obtain(logParams))
        }
        model != null && model.tweetBean?.tweetType == "video" -> {
            VerticalVideoModel(model, position <= currentPosition)
        }
        else -> null
    }

    /**
     * Builds the click and playback log fields from the current page index and the tweet, then
     * lets TweetTrendLogBean add the intent's log parameters.
     */
    private fun buildLogMap(model: TweetContainerBean): MutableMap<String, Any?> = mutableMapOf<String, Any?>(
            "index" to currentPosition,
            "sm_id" to (model.tweetBean?.tweetId ?: ""),
            "adult_content" to BaseUserModel.getAdultContentLogType(model.tweetBean?.grade),
            "container_type" to model.tweetBean?.tweetType
    ).also {
        TweetTrendLogBean.toParams(it, dataSource)
    }

    /**
     * Surfaces keyed by tweet id. The map holds its keys weakly, so an entry lasts only while that
     * id string is strongly reachable somewhere else.
     */
    private val surfaces: WeakHashMap<String?, Surface> = WeakHashMap()

    /** The video player plays while its state code is 21 ("Playing" in Playback.stateName). */
    private val DispatchingPlayer.isPlaying: Boolean
        get() = progress == 21

    /**
     * Each handler changes the matching tweet beans in place, swaps in a freshly built model for
     * that index, and then posts the whole list to the view again.
     */
    private fun subscribeEvents() {
        addDisposable(RxBus.getDefault().toObservable(FollowEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            items.forEachIndexed { index, vertical ->
                var contain = false
                val tweetBean = vertical.getTweet().tweetBean
                // The follow flag is updated wherever the user appears: as tweet author, as
                // recording owner, or as invited user.
                if (tweetBean?.userId == event.userID) {
                    tweetBean!!.user?.isFollowed = event.isFollow
                    contain = true
                }
                if (tweetBean?.recoding?.user?.userID == event.userID) {
                    tweetBean!!.recoding!!.user?.isFollowed = event.isFollow
                    contain = true
                }
                if (tweetBean?.recoding?.user_invite?.userID == event.userID) {
                    tweetBean!!.recoding!!.user_invite?.isFollowed = event.isFollow
                    contain = true
                }
                if (contain) {
                    // The replacement is built from the same bean, so it carries the changed
                    // follow flag.
                    items[index] = (createItem(index, vertical.getTweet()))!!
                }
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        })
        addDisposable(RxBus.getDefault().toObservable(NamedFlag::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            items.forEachIndexed { index, vertical ->
                if (vertical.getTweet().tweetBean?.tweetId == event.tweetId) {
                    // The like state is written to both the tweet and its nested recording.
                    vertical.getTweet().tweetBean?.setLiked(event.isLiked)
                    vertical.getTweet().tweetBean?.recoding?.recording?.has_liked = event.isLiked
                    items[index] = (createItem(index, vertical.getTweet()))!!
                }
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        })
        // Disliked and deleted tweets are both removed through removeTweet.
        addDisposable(RxBus.getDefault().toObservable(TweetDislikedEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            event.tweetId?.let { removeTweet(it) }
        })
        addDisposable(RxBus.getDefault().toObservable(TweetDeletedEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            event.tweetId?.let { removeTweet(it) }
        })
        addDisposable(RxBus.getDefault().toObservable(ExhibitEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            items.forEachIndexed { index, vertical ->
                if (vertical.getTweet().tweetBean?.tweetId == event.tweetId) {
                    // A null share count is set to 0, not 1.
                    vertical.getTweet().tweetBean?.setShareNum(vertical.getTweet().tweetBean?.shareNum?.plus(1) ?: 0)
                    items[index] = (createItem(index, vertical.getTweet()))!!
                }
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        })
        addDisposable(RxBus.getDefault().toObservable(ShareRecordingResultEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            items.forEachIndexed { index, vertical ->
                if (vertical.getTweet().tweetBean?.recoding?.recording?.id == event.recordingId) {
                    // The recording's share count is increased by one, and the tweet's share
                    // number is set to that same new value.
                    val shares = vertical.getTweet().tweetBean?.recoding?.recording?.shares ?: 0
                    vertical.getTweet().tweetBean?.recoding?.recording?.shares = shares + 1
                    vertical.getTweet().tweetBean?.setShareNum(shares + 1)
                    items[index] = (createItem(index, vertical.getTweet()))!!
                }
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        })
        addDisposable(RxBus.getDefault().toObservable(RepostEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            items.forEachIndexed { index, vertical ->
                if (vertical.getTweet().tweetBean?.tweetId == event.tweetId) {
                    // Repost counts are increased by one for the tweet named in the event.
                    val repostNum: Int = vertical.getTweet().tweetBean?.repostNum!!
                    vertical.getTweet().tweetBean?.setRepostNum(repostNum + 1)
                    items[index] = (createItem(index, vertical.getTweet()))!!
                }
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        })
        // Matches the tweet that the new post reposts, not the new post itself. A null repost
        // count is set to 0.
        addDisposable(RxBus.getDefault().toObservable(TweetWithActionEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            items.forEachIndexed { index, vertical ->
                if (vertical.getTweet().tweetBean?.tweetId == event.tweet?.repost?.tweetId) {
                    vertical.getTweet().tweetBean?.setRepostNum(vertical.getTweet().tweetBean?.repostNum?.plus(1) ?: 0)
                    items[index] = (createItem(index, vertical.getTweet()))!!
                }
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        })
        addDisposable(RxBus.getDefault().toObservable(CommentAddEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            items.forEachIndexed { index, vertical ->
                if (vertical.getTweet().tweetBean?.tweetId == event.comment?.tweetId) {
                    // Adds one to the comment count of the tweet the new comment belongs to; a
                    // null count is set to 0.
                    vertical.getTweet().tweetBean?.setCommentNum(vertical.getTweet().tweetBean?.commentNum?.plus(1) ?: 0)
                    items[index] = (createItem(index, vertical.getTweet()))!!
                }
            }
            view?.showList(items, !searchKeyword.isNullOrEmpty())
        })
    }

    /**
     * Video size changes are received but not acted on.
     */
    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
    }

    /**
     * MSG codes are handler message types. PLAYBACK_STATE codes are the shared states handled by
     * handlePlaybackState, arriving from onProgress directly or translated in
     * onPlayerStateChanged.
     */
    companion object {
        private const val MSG_UPDATE_PROGRESS = 1
        private const val MSG_HIDE_LOADING = 2
        private const val MSG_SHOW_LOADING = 3
        private const val MSG_SHOW_PROGRESS = 4
        private const val MSG_HIDE_PROGRESS = 5
        private const val MSG_SHOW_CONTROL = 6
        private const val MSG_HIDE_CONTROL = 7
        /**
         * Delay in milliseconds before a buffering state shows loading.
         */
        private const val BUFFERING_DELAY_SHOW = 500L

        private const val PLAYBACK_STATE_IDLE = 0
        private const val PLAYBACK_STATE_BUFFERING = 11
        private const val PLAYBACK_STATE_PAUSED = 21
        private const val PLAYBACK_STATE_STARTED = 23
        private const val PLAYBACK_STATE_COMPLETED = 31
    }
}
