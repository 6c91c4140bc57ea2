/*
 * Keeps a floating player widget in step with the shared playlist and player, and turns taps on it
 * into player, navigation and chat actions. The constructor subscribes to RxBus events and adds a
 * player listener, and each subscription re-reads PlayDataManager and PlayerController and pushes
 * the result to the FloatViewListener. Most reads take the current media item and fall back to the
 * first playlist item when none is current. A 100 ms interval drives the progress bar while
 * refresh() has started it and stopTimer() has not stopped it. release() must be called when the
 * widget goes away, since it is the only place that drops the subscriptions and detaches the
 * player listener.
 */
package com.lorrenia.quasato.playmanager.ui.floating

import android.content.Context
import androidx.collection.ArrayMap
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.SayHelloRequest
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.chatinterfacelib.bean.CouldChatBean
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.player.Player2
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayFlag
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.PlaybackResult
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.recording.RecordingLikeEvent
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

/**
 * 该类主要维护了播放器和悬浮窗的相关逻辑
 */
class FloatViewPresenter(floatViewListener: FloatViewListener) {
    /**
     * Holds every RxBus and network subscription. addDisposable creates it on first use, and only
     * release disposes it.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * The progress interval subscription. startProgressTimer replaces it each time it runs, after
     * disposing the previous one.
     */
    private var progressTimer: Disposable? = null

    val listener: FloatViewListener = floatViewListener

    /**
     * Read once at construction from the application component. Only sayHelloTo uses it.
     */
    private val apiComponent: QuasatoApiClient = QuasaToApplication.getApplicationComponent().api

    /**
     * Attached to the shared PlayerController in bindPlayerEvents and removed in release. Only
     * state changes are acted on; the error and video-size callbacks do nothing.
     */
    private val playerListener: Player2.PlayerEventListener = object : Player2.PlayerEventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger2.log("player", "onStateChanged() : playWhenReady - $playWhenReady , playbackState - $playbackState")

            // Visibility follows the raw playback state the player reports, through
            // updatePlayingState.
            updatePlayingState(playbackState)
        }

        override fun onPlayerError(error: Exception) {

        }

        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {

        }
    }

    /**
     * Subscriptions start at construction, so events that arrive before the first refresh() still
     * reach the view.
     */
    init {
        bindPlayerEvents()
    }

    /**
     * 开始绑定需要一些事件
     */
    private fun bindPlayerEvents() {
        //绑定mp3的变换
        addDisposable(RxBus.getInstance()
                .toObservable(RecordingRef::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A new recording means every displayed detail may be stale. The avatar, like
                    // state and media info are re-read, and progress drops to 0 so the bar does
                    // not show the old position until the next timer tick.
                    updateAvatar()
                    refreshCover()
                    listener.setProgress(0f)
                    refreshPlayingMedia()
                })

        //监听音频播放状态的改变
        addDisposable(RxBus.getInstance()
                .toObservable(PlayPair::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Both PlayPair and PlaybackResult only re-read the controller's flags, so the
                    // event payloads are ignored.
                    refreshPlayState()
                })
        addDisposable(RxBus.getInstance()
                .toObservable(PlaybackResult::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    refreshPlayState()
                })

        //监听播放器标志状态的改变
        addDisposable(RxBus.getInstance()
                .toObservable(PlayFlag::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A flag change can empty or fill the playlist, so both the play-state view
                    // and the avatar are refreshed.
                    refreshPlayingState()
                    updateAvatar()
                })

        //监听当前录音Like事件的变化
        addDisposable(RxBus.getInstance()
                .toObservable(RecordingLikeEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleRecordingLike(it)
                })

        //监听recording like 的changged事件
        addDisposable(RxBus.getInstance()
                .toObservable(NamedFlag::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleNamedFlag(it)
                })

        //用户follow之后， 要显示播放中的mp3列表， 更新其中的follow 状态
        addDisposable(RxBus.getInstance()
                .toObservable(FollowEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Every playlist item whose user id matches the event gets the new follow
                    // state. This covers a user who appears in several items. Items without
                    // recordings or a user are skipped, and the current item is then shown again.
                    val mediaList = PlayDataManager.getMediaList()
                    mediaList.forEach { mediaItem ->
                        mediaItem?.getRecordings()?.user?.takeIf { user -> user.userID == it.userID }?.isFollowed = it.isFollow
                    }
                    refreshPlayingMedia()
                })
        // release is the only place that removes this listener; until then the controller keeps
        // delivering state changes to this presenter.
        PlayerController.get().addListener(playerListener)
    }

    /**
     * Uses the shared fallback: the current item, else item 0 when the list is not empty. For
     * example, with no current item and three queued items, item 0 is shown. With an empty list,
     * null is passed to showMediaInfo.
     */
    private fun refreshPlayingMedia() {
        var data = PlayDataManager.getCurrentMedia()
        if (data == null && PlayDataManager.getMediaCount() > 0) {
            data = PlayDataManager.getMediaAt(0)
        }
        listener.showMediaInfo(data)
    }

    /**
     * 设置播放按钮的状态为播放或者暂停状态，这个状态可以通过播放事件来改变
     */
    private fun refreshPlayState() {

        // Loading is shown only while buffering and not paused. Paused buffering and every
        // non-buffering state show the playing indicator. The play/pause icon is set separately
        // from isPlaying.
        if (PlayerController.get().isBuffering) {
            if (!PlayerController.get().isPaused) {
                listener?.showLoading()
            } else {
                listener?.showPlaying()
            }

        } else {
            listener?.showPlaying()
        }

        if (PlayerController.get().isPlaying) {
            listener?.setPlaying(true)
        } else {
            listener?.setPlaying(false)
        }
    }

    /**
     * The timer is started before the immediate refreshes. This way the view is correct at once
     * instead of waiting for the first tick 100 ms later.
     */
    fun refresh() {
        //开启progress的刷新
        startProgressTimer()
        refreshPlayingState()
        refreshPlayState()
        refreshProgress()
        // When the controller has no player, the state is null and matches neither visible value,
        // so the widget is hidden.
        updatePlayingState(PlayerController.get().player?.playbackState)
    }

    fun stopTimer() {
        stopProgressTimer()
    }

    // 播放状态为 -1 或 2 时设置为可见
    private fun updatePlayingState(playbackState: Int?) {
        listener.setVisible(playbackState == -1 || playbackState == 2)
    }

    /**
     * 开始刷新进度条
     */
    private fun startProgressTimer() {
        // Ticks every 100 ms, ten progress updates a second, switched to the main thread so
        // listener callbacks run there. Stopped by stopTimer, release, or a restart.
        stopProgressTimer()
        progressTimer = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    refreshProgress()
                }
    }

    /**
     * Progress is a fraction of the duration. For example, position 50000 with duration 200000
     * gives 0.25. A zero or negative duration yields 0, which also avoids dividing by zero.
     */
    private fun refreshProgress() {
        val duration = PlayerController.get().duration
        if (duration > 0) {
            val percent: Float = PlayerController.get().currentPosition.toFloat() / duration
            listener.setProgress(percent)
        } else {
            listener.setProgress(0f)
        }
    }

    /**
     * 终止progress的刷新
     */
    private fun stopProgressTimer() {
        // Disposes only a live timer. The field keeps the disposed reference, so a repeated stop
        // does nothing.
        if (progressTimer?.isDisposed == false) {
            progressTimer?.dispose()
        }
    }

    /**
     * Passes null when there is no item, or when the item has no recordings or user.
     */
    private fun updateAvatar() {
        var data = PlayDataManager.getCurrentMedia()
        if (data == null && PlayDataManager.getMediaCount() > 0) {
            data = PlayDataManager.getMediaAt(0)
        }
        if (data != null) {
            val avatar = data.getRecordings()?.user?.avatar
            listener.setAvatar(avatar)
        } else {
            listener.setAvatar(null)
        }
    }

    /**
     * 刷新音频播放当前播放状态
     */
    private fun refreshPlayingState() {
        var data = PlayDataManager.getCurrentMedia()
        if (data == null && PlayDataManager.getMediaCount() > 0) {
            data = PlayDataManager.getMediaAt(0)
        }
        // The first argument reflects whether the playlist has items, not whether audio is
        // playing. The fallback item, possibly null, is passed either way.
        if (!PlayDataManager.isEmpty()) {
            listener.setPlayState(true, data)
        } else {
            listener.setPlayState(false, data)
        }
    }

    /**
     * 刷新当前音频的点赞状态
     */
    private fun refreshCover() {
        // When no item is available, the like state shown on the view is left as it was.
        var data = PlayDataManager.getCurrentMedia()
        if (data == null && PlayDataManager.getMediaCount() > 0) {
            data = PlayDataManager.getMediaAt(0)
        }
        data?.let {
            listener.setLiked(it.isLiked())
        }

    }

    private fun handleRecordingLike(event: RecordingLikeEvent) {
        // Matches only the current item, with no fallback to item 0. The view and the item's
        // recording are updated together so they agree.
        if (event.recordingId == PlayDataManager.getCurrentMedia()?.getRecordingId()) {
            listener.setLiked(event.liked)
            PlayDataManager.getCurrentMedia()?.getRecordings()?.updateLike(event.liked)
        }
    }

    private fun handleNamedFlag(event: NamedFlag) {
        event.name?.let {
            // The flag's name is compared with the current item's smId. A flag with a null name is
            // ignored.
            if (it == PlayDataManager.getCurrentMedia()?.getSmId()) {
                listener.setLiked(event.isEnabled)
                PlayDataManager.getCurrentMedia()?.getRecordings()?.updateLike(event.isEnabled)
            }
        }
    }

    /**
     * Acts only when PlayDataManager reports the list available. With no current item the whole
     * list starts from index 0; otherwise the controller moves to the previous track with the
     * scroll-switch reason. Either way progress resets to 0.
     */
    fun togglePlayOnScroll() {
        if (PlayDataManager.isAvailable()) {
            if (PlayDataManager.getCurrentMedia() == null) {
                openPlayerList()
            } else {
                PlayerController.get().playPrevious(PlayerController.PlaybackStopReason.SCROLL_SWITCH)
            }
            listener.setProgress(0f)
        }
    }

    /**
     * 点击浮窗播放按钮
     */
    fun showPlaying() {
        // Guards on item count rather than availability. A playing track is paused, and anything
        // else goes through switchTrack. An empty list does nothing.
        if (PlayDataManager.getMediaCount() > 0) {
            if (PlayDataManager.getCurrentMedia() == null) {
                openPlayerList()
            } else {
                if (PlayerController.get().isPlaying) {
                    PlayerController.get().pause()
                } else {
                    PlayerController.get().switchTrack()
                }
            }
        }
    }

    /**
     * Opens the item's content page with the application context, then logs a floating/avatar
     * event with the same item's parameters. Nothing happens when no item is available.
     */
    fun openContent() {
        var data = PlayDataManager.getCurrentMedia()
        if (data == null && PlayDataManager.getMediaCount() > 0) {
            data = PlayDataManager.getMediaAt(0)
        }
        data?.let {
            ContentActivity.start(App.INSTANCE,
                    it.getSmId(),
                    null as com.lorrenia.quasato.tweet.model.TweetContainerBean?,
                    false,
                    null
            )
            EventLogger.getInstance().logEvent("floating", "avatar", null, buildLogParams(it))
        }
    }

    /**
     * following is sent as 1 or 0, and a missing user counts as 0. r_info is added only when
     * takeTrendLog returns a value.
     */
    private fun buildLogParams(mediaItem: MediaItem): ArrayMap<String, Any?> {
        return ArrayMap<String, Any?>().apply {
            put("sm_id", mediaItem.getSmId())
            put("user_id", mediaItem.getUserId())
            put("following", if (mediaItem.getRecordings()?.user?.isFollowed == true) 1 else 0)
            PlayDataManager.takeTrendLog()?.let { put("r_info", it.rInfo) }
        }
    }

    /**
     * The item is held in a Ref so FollowCheckObserver can read it after the asynchronous login
     * check finishes.
     */
    fun sayHello() {
        var data = Ref.ObjectRef<MediaItem?>().apply {
            element = PlayDataManager.getCurrentMedia()
        }
        if (data.element == null && PlayDataManager.getMediaCount() > 0) {
            data.element = PlayDataManager.getMediaAt(0)
        }
        data.element?.run {
            // The login check runs against the current activity, which is cast to Context. Items
            // without recordings or a user skip the whole flow.
            getRecordings()?.user?.let { user ->
                LoginStatusHelper(StateManager.getInstance().getCurrentActivity() as Context)
                        .requireLogin(false)
                        .subscribe(FollowCheckObserver<Any>(user, this@FloatViewPresenter, data))
            }
        }
    }

    /**
     * Receives the login check's result and casts it to Boolean. A false result does nothing. For
     * the viewer's own account, a tip toast is shown and the flow stops. An unfollowed user has
     * their media shown; a followed user goes to the chat check.
     */
    private class FollowCheckObserver<T>(private val user: UserModel, private val presenter: FloatViewPresenter, private val element: Ref.ObjectRef<MediaItem?>) : Consumer<Any> {
        override fun accept(it: Any?) {
            it as Boolean
            if (it) {
                if (UserManager.getCurrentUserId() == user.userID) {
                    showToastResId(R.string.music_journey_tips)
                    return
                }
                // Logged before the follow branch, so both the show-media and chat paths are
                // counted.
                EventLogger.getInstance().logEvent("floating", "hello", null, presenter.buildLogParams(element.element!!))
                if (!user.isFollowed) {
                    presenter.listener?.showMedia(element.element)
                } else {
                    presenter.checkChatAndFollow(user)
                }
            }
        }

    }

    /**
     * 检查是否可以聊天并且打开聊天界面
     */
    private fun checkChatAndFollow(model: UserModel) {
        // Any error shows the network-error toast. On success, the chat id is derived from the
        // user id and the chat-enabled flag is copied onto the model before the private chat
        // opens.
        val apiSubscriber = object : ApiSubscriber<Any?>() {
            override fun onData(t: Any?) {
                handleChatResult(t as CouldChatBean)
            }

            override fun showError(code: Int, error: String?) {
                showToastResId(R.string.network_error)
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

            override fun onFinish() {
            }

            fun handleChatResult(bean: CouldChatBean) {
                model.imUserID = ChatIdUtils.normalizeSmUserId(model.userID.orEmpty())
                model.isChatEnable = bean.couldChat
                ChatServiceFacade.launchPrivateChatByUserModel(App.INSTANCE, model)
            }
        }
        // A null user id is sent as an empty string. If getCouldChat returns null, the safe calls
        // skip subscribing entirely.
        ChatServiceFacade.getCouldChat(model.userID.orEmpty())
                ?.compose(RxCache.passThroughTransformer<Any?>())
                ?.subscribe(apiSubscriber)

        // Added to the composite so release also cancels a pending chat check.
        addDisposable(apiSubscriber.disposable)
    }

    /**
     * 如果当前播放列表不存在， 则重新打开播放列表， 添加默认播放列表
     */
    private fun openPlayerList() {
        // Builds a player config from a log record with source "player_list". The whole current
        // list is then played from index 0.
        val config = PlayerConfig.createFromLogRecord(
                LogRecordBean(
                        "player_list",
                        "",
                        0
                ))
        PlayerFacade.playPlayerList(PlayDataManager.getMediaList(), 0, config, null)
    }

    private fun addDisposable(disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeAll() {
        if (compositeDisposable?.isDisposed == false) {
            compositeDisposable?.dispose()
        }
    }

    /**
     * Disposes the subscriptions, stops the timer and detaches the player listener, so no callback
     * reaches the listener afterwards.
     */
    fun release() {
        disposeAll()
        stopTimer()
        PlayerController.get().removeListener(playerListener)
    }

    /**
     * Updates follow state optimistically. isFollowed is set to true right after the request is
     * subscribed. showError and onNetworkError restore the value saved beforehand, for example
     * true back to false. Success posts a FollowEvent, which the subscription in bindPlayerEvents
     * applies to every matching playlist item.
     */
    fun sayHelloTo(mediaEntity: MediaItem) {
        val wasFollowed = mediaEntity.getRecordings()?.user?.isFollowed ?: false

        val apiSubscriber = object : ApiSubscriber<Any?>() {
            override fun onData(t: Any?) {
                handleSayHelloResult(t as EmptyResponse)
            }

            override fun showError(code: Int, error: String?) {
                mediaEntity.getRecordings()?.user?.isFollowed = wasFollowed
            }

            override fun onNetworkError() {
                mediaEntity.getRecordings()?.user?.isFollowed = wasFollowed
            }

            override fun onFinish() {

            }

            fun handleSayHelloResult(model: EmptyResponse) {
                RxBus.getInstance()
                        .post(FollowEvent(mediaEntity.getRecordings()?.userId ?: "0L", true, "floatView"))
            }
        }
        // Both ids are parsed from strings, and a missing smId or user id falls back to "0". The
        // request goes through the pass-through cache transformer.
        apiComponent.sayHello(
                SayHelloRequest(
                        java.lang.Long.parseLong(mediaEntity.getRecordings()?.recording?.smId ?: "0"),
                        java.lang.Long.parseLong(mediaEntity.getRecordings()?.userId ?: "0")
                ))
                .compose(RxCache.passThroughTransformer<EmptyResponse?>())
                .subscribe(apiSubscriber)
        mediaEntity.getRecordings()?.user?.isFollowed = true

    }

    /**
     * Implemented by the floating view. Calls from the RxBus subscriptions and the progress timer
     * arrive on the main thread.
     */
    interface FloatViewListener {

        fun setPlayState(playing: Boolean, mediaItem: MediaItem?)

        fun setAvatar(avatar: String?)

        fun setProgress(progressPercent: Float)

        fun showMedia(media: MediaItem?)

        fun showMediaInfo(mediaItem: MediaItem?)

        fun showPlaying()

        fun setPlaying(playing: Boolean)

        fun showLoading()

        fun setVisible(visible: Boolean)

        fun setLiked(liked: Boolean)
    }

}
