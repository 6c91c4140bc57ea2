/*
 * Plays room song accompaniment and keeps the lyric panel in step with it, both where songs play
 * locally and for audience members. When RoomSongManager reports a new song, playSong starts the
 * instrumental through the room SDK. A one-second timer then sends addTrack with the current
 * position, and each play, pause or stop goes to the server through reportSongInfo. For viewers,
 * notifications from message 3017 or from a fetched song state are filtered in
 * handleLyricDataChange and stored in LiveLyricState. SongStateHandler then polls every 100 ms
 * until the SDK display position reaches the server progress, and only then downloads, shows,
 * pauses or hides lyrics. destroy tears down the monitor, downloader, timer and listeners.
 */
package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.log.AppLogger
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.LogUtils
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.livelib.R
import com.lorrenia.livelib.SongSearchLauncher
import com.lorrenia.livelib.bean.LiveLyricInfoResponse
import com.lorrenia.livelib.bean.LiveLyricNotifyBean
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.dialog.LiveEffectsDialog
import com.lorrenia.livelib.room.dialog.SongListDialog
import com.lorrenia.livelib.room.lyric.LiveLyricState
import com.lorrenia.livelib.room.lyric.LyricDownloadManager
import com.lorrenia.livelib.room.sdk.LivePusher
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.livelib.room.view.lyric.LiveLyricListener
import com.lorrenia.livelib.room.view.lyric.LiveLyricPanel
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.parms.effect.AEParam
import com.lorrenia.quasato.general.bean.SongList
import com.lorrenia.quasato.general.recorder.LyricDownloader
import com.lorrenia.quasato.general.recorder.effect.DataFiles
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.effects.RoomSongManager
import com.lorrenia.quasato.online.fragment.KTVAudioEffectTrayFragmentDialog
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 直播间点歌伴奏与歌词同步
 */
class LiveLyricController( activity: Activity, callback: LiveRoomCallback?) : LiveRoomPresenter(activity, callback), LivePusher.AccompanyFinishedListener, LiveLyricListener, LyricDownloader.LyricCallback, RoomSongManager.RoomSongListener {

    /**
     * Assigned in onViewCreated, which must run before any method that touches the panel,
     * including destroy.
     */
    private lateinit var lyricPanel: LiveLyricPanel

    //伴奏是否在播放
    private var accompanying: Boolean = false

    /**
     * Set only in onResume. Together with accompanying, it picks add, remove or update for
     * track message 3003.
     */
    private var lyricStarted: Boolean = false
    //歌词是否在显示
    private var lyricVisible = false
    //下一次歌词通知需要强制刷新
    private var lyricPendingRefresh = false

    /**
     * Set by suspendLyric and resumeLyric; while true, showLyric forces the panel to GONE, so a
     * lyric that arrives during suspension stays hidden.
     */
    private var lyricHidden = false

    /**
     * 歌曲列表dialog
     */
    private var lyricDialog: SongListDialog? = null

    /**
     * Periodic task from playSong that sends addTrack once per second; disposed by stopPlayback,
     * before each new song and in destroy.
     */
    private var refreshDisposable: Disposable? = null

    /**
     * Counts viewer lyric download retries, capped at 3; reset to 0 only by a viewer-side
     * onSuccess. A value above zero also makes message 5009 show the failure toast and retry the
     * download.
     */
    private var downloadRetryCount = 0

    /**
     * Nulled in destroy, so every later use through ?. becomes a no-op.
     */
    private var lyricDownloader: LyricDownloadManager? = null

    /**
     * Lazy, so the Handler is created on first use and bound to that thread's Looper; it
     * references the controller only weakly.
     */
    private val songStateMonitor: SongStateHandler by lazy {
        SongStateHandler(this)
    }

    /**
     * Song-manager callbacks such as onSongChanged and onSongRemoved are registered only when sing
     * mode is enabled; otherwise this controller never receives them.
     */
    init {
        RoomSongManager.enterRoom("live")
        if (LiveConfigHolder.isSingModeEnabled()) {
            RoomSongManager.setListener(this)
        }
        lyricDownloader = LyricDownloadManager()
    }

    override fun onViewCreated(lyricRoot: View) {
        super.onViewCreated(lyricRoot)
        // Registers this controller as the panel's LiveLyricListener, which routes panel actions
        // such as toggle, stop and effects back here.
        lyricPanel = lyricRoot.findViewById(R.id.live_lyric_view)
        lyricPanel.setListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs at most once per controller, because lyricStarted is never cleared; later resumes
        // skip this block even while accompanying.
        if (isLiving() && accompanying && !lyricStarted) {
            startLyricPlayback()
            lyricStarted = true
        }
        lyricDialog?.refreshData()
    }

    /**
     * The monitor is stopped before LiveLyricState.reset, so no queued check can read the cleared
     * state or touch the panel afterwards.
     */
    override fun destroy() {
        super.destroy()
        stopSongStateMonitor()
        LiveLyricState.reset()
        lyricDownloader?.reset()
        lyricDownloader = null
        refreshDisposable?.dispose()
        refreshDisposable = null
        hideLyric()
        lyricPanel.setListener(null)
        dismissLyricDialog()
        RoomSongManager.unsetListener(this)
        RoomSongManager.release()
        // Resets the effect tray's shared static selection, so the next room opens the tray at
        // index 0.
        KTVAudioEffectTrayFragmentDialog.lastSelectedIndex = 0
    }

    fun dismissLyricDialog() {
        lyricDialog?.dismiss()
        lyricDialog = null
    }

    /**
     * Builds a new dialog on every call. Its effect button dismisses the list and sends message
     * 5007, which handleMessage handles by opening the audio effect dialog.
     */
    private fun showLyricDialog() {
        lyricDialog = SongListDialog(activity)
        lyricDialog?.show()
        lyricDialog?.setEffectClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                lyricDialog?.dismiss()
                sendLiveMessage(5007)
            }
        })
    }

    /**
     * 没有可播放的歌曲时打开搜索页面，否则打开歌曲列表
     */
    private fun openLyricEntry() {
        if (RoomSongManager.getPlayableSongs().isEmpty()) {
            SongSearchLauncher.launch(activity)
        } else {
            showLyricDialog()
        }
    }

    /**
     * Defers each viewer lyric decision until the local stream has played up to the server's
     * reported progress. The weak reference keeps queued messages from holding a destroyed
     * controller, and a collected controller turns messages into no-ops.
     */
    class SongStateHandler(delegate: LiveLyricController) : Handler() {

        private val delegateRef = WeakReference(delegate)

        companion object MonitorCompanion {
            const val MSG_TYPE_SONG_STATE: Int = 1
            const val CHECK_DELAY: Long = 100L
        }

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val delegate = delegateRef.get() ?: return
            msg?.let {
                when (it.what) {
                    MSG_TYPE_SONG_STATE -> {
                        AppLogger.debug(delegate.tag, "SongStateMonitor before state judge serverProgress:${LiveLyricState.serverProgress}, songDisplayPosition:${delegate.getPlaybackPosition()}, difference:${LiveLyricState.difference}")
                        // Acts only once the local display position has caught up. For example,
                        // with serverProgress 5200 and position 5000, the else branch re-posts a
                        // check every 100 ms until position ≥ 5200. Since getPlaybackPosition
                        // returns -1 without an SDK, the handler keeps polling in that case.
                        if (LiveLyricState.serverProgress <= delegate.getPlaybackPosition() ) {
                            AppLogger.debug(delegate.tag, "SongStateMonitor after state judge")
                            LiveLyricState.currentNotify?.let { notify ->
                                when (notify.type) {
                                    // 播放中
                                    1 -> {
                                        AppLogger.debug(delegate.tag, "SongStateMonitor STATE_PLAYING lyricViewSongId:${delegate.lyricPanel.songId}, serverSongId: ${notify.songId}")
                                        // If the panel holds a different song, the position is
                                        // re-based from a positive mediaPts and the server's song
                                        // lyric is downloaded. If it is the same song, the lyric
                                        // resumes only when a resume was requested.
                                        if (!TextUtils.equals(delegate.lyricPanel.songId, notify.songId)) {
                                            notify.mediaPts?.let { time ->
                                                if (time > 0) {
                                                    LiveLyricState.updatePosition(time, notify.progress)
                                                }
                                            }
                                            delegate.downloadViewerLyric(notify.songId)
                                        } else {
                                            if (LiveLyricState.isResumeRequested) {
                                                AppLogger.debug(delegate.tag, "SongStateMonitor STATE_PLAYING to Resume")
                                                delegate.lyricPanel.resumeLyric()
                                            }
                                        }
                                        LiveLyricState.setPlayState(1)
                                    }
                                    // 暂停
                                    2 -> {
                                        AppLogger.debug(delegate.tag, "SongStateMonitor STATE_PAUSE lyricViewSongId:${delegate.lyricPanel.songId}, serverSongId: ${notify.songId}")
                                        // A paused server song that differs from the panel's song
                                        // is hidden, because pausing would freeze another song's
                                        // lyric.
                                        if (!TextUtils.equals(delegate.lyricPanel.songId, notify.songId)) {
                                            AppLogger.debug(delegate.tag, "SongStateMonitor STATE_PAUSE to hide")
                                            delegate.lyricDownloader?.reset()
                                            delegate.hideLyric()
                                        } else {
                                            AppLogger.debug(delegate.tag, "SongStateMonitor STATE_PAUSE to Pause")
                                            delegate.lyricPanel.pauseLyric()
                                        }
                                        LiveLyricState.setPlayState(2)
                                    }
                                    // 未播放
                                    0 -> {
                                        AppLogger.debug(delegate.tag, "SongStateMonitor STATE_NOT_PLAY lyricViewSongId:${delegate.lyricPanel.songId}, serverSongId: ${notify.songId}")
                                        delegate.lyricDownloader?.reset()
                                        delegate.hideLyric()
                                        LiveLyricState.setPlayState(0)
                                    }
                                }
                            }
                            // Polling continues only while LiveLyricState has a further
                            // notification; otherwise it stops until startSongStateMonitor runs
                            // again. removeMessages keeps at most one check pending.
                            if (LiveLyricState.nextNotify != null) {
                                AppLogger.debug(delegate.tag, "SongStateMonitor has next lyric notify")
                                removeMessages(MSG_TYPE_SONG_STATE)
                                sendEmptyMessageDelayed(MSG_TYPE_SONG_STATE, CHECK_DELAY)
                            }
                        } else {
                            removeMessages(MSG_TYPE_SONG_STATE)
                            sendEmptyMessageDelayed(MSG_TYPE_SONG_STATE, CHECK_DELAY)
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches room message codes; codes not matched below are handled only by the superclass.
     */
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        msg ?: return
        when (msg.what) {
            3015 -> {
                closeAccompaniment()
            }
            14 -> {
                openLyricEntry()
            }
            5007 -> {
                showAudioEffectDialog()
            }
            3017 -> {
                if (msg.obj is LiveLyricNotifyBean) {
                    this.onLyricNotify(msg.obj as LiveLyricNotifyBean)
                }
            }
            // 主动歌词信息获取
            106, 23 -> {
                // Audience only. Setting lyricPendingRefresh lets the next notification pass the
                // duplicate check in handleLyricDataChange; only code 23 also enforces the
                // server-time ordering check.
                if (LiveManager.isAudience()) {
                    AppLogger.debug(tag, "on join room success")
                    lyricPendingRefresh = true
                    fetchLyricState(msg.what == 23)
                }
            }
            6005 -> {
                if (LiveManager.isAudience() && msg.obj is LiveLyricNotifyBean) {

                }
            }
            // 房间切换、直播结束等清理工作
            18, 4001 -> {
                AppLogger.debug(tag, "on switch room or live end")
                // Clears subscriptions, downloader, panel content and shared lyric state, then
                // stops polling, so nothing from the previous room or live reaches the panel.
                disposeAll()
                lyricDownloader?.reset()
                hideLyric()
                lyricPanel.clearLyric()
                LiveLyricState.reset()
                stopSongStateMonitor()
            }
            5009 -> {
                // 歌词不显示时给出相应提示
                if (LiveManager.isInCall()) {
                    showToastResId(R.string.live_lyric_option_video_calling)
                } else if (LiveLyricState.playState == 0) {
                    showToastResId(R.string.live_lyric_not_singing)
                } else if (LiveLyricState.playState == 1 && lyricDownloader?.isDownloading(LiveLyricState.serverSongId.orEmpty()) == true) {
                    showToastResId(R.string.live_lyric_downloading)
                } else if (LiveLyricState.playState == 1 && downloadRetryCount > 0) {
                    showToastResId(R.string.live_lyric_download_failed)
                } else if (LiveLyricState.playState == 2 && !lyricVisible) {
                    //暂停状态下本地歌词没有显示
                    showToastResId(R.string.live_lyric_not_singing)
                }
                if (!LiveConfigHolder.isLyricAllowed()) {
                    setLyricPanelVisibility(View.GONE)
                    return
                } else {
                    setLyricPanelVisibility(View.VISIBLE)
                    if (downloadRetryCount > 0) {
                        downloadViewerLyric(LiveLyricState.serverSongId)
                    }
                }
            }
            99 -> {
                if (LiveManager.isAudience()) {
                    lyricDownloader?.reset()
                    hideLyric()
                }
            }
            3003 -> {
                // Uses the current flags to choose the call. While accompanying, it sends
                // addTrack. When paused after onResume set lyricStarted, it sends removeTrack.
                // Otherwise it sends updateTrack with an empty id and the current position.
                if (isLiving()) {
                    if (accompanying) {
                        getLiveRoomSdk()?.addTrack(RoomSongManager.getPlayingSong()?.id ?: "", getPlaybackPosition())
                    } else if (lyricStarted) {
                        getLiveRoomSdk()?.removeTrack(RoomSongManager.getPlayingSong()?.id ?: "", getPlaybackPosition())
                    } else {
                        getLiveRoomSdk()?.updateTrack("", getPlaybackPosition())
                    }
                }
            }
            3010 -> {
                if (isLiving()) {
                    closeAccompaniment()
                }
            }
        }
    }

    private fun setLyricHidden(hidden: Boolean) {
        lyricHidden = hidden
    }

    /**
     * Records the hidden flag and hides the panel; the panel only changes if a lyric is currently
     * visible.
     */
    fun suspendLyric(reason: Int) {
        setLyricHidden(true)
        setLyricPanelVisibility(View.GONE)
     }

    /**
     * Clears the hidden flag before re-showing, so the next showLyric is not forced to GONE.
     */
    fun resumeLyric() {
        setLyricHidden(false)
        // && binds tighter than ||, so this reads isLiving() || (lyric allowed && stream enabled).
        if (isLiving() || LiveConfigHolder.isLyricAllowed() && LiveManager.isAudience()) {
            setLyricPanelVisibility(View.VISIBLE)
        }
     }

    private fun closeAccompaniment() {
        // Reads the playing song's id and position, so this must run before stopPlayback and
        // RoomSongManager.resetPlaying change them. State 0 is then reported to the server.
        getLiveRoomSdk()?.updateTrack(RoomSongManager.getPlayingSong()?.id ?: "", getPlaybackPosition())
        AppLogger.debug(tag, "closeAccompany")
        stopPlayback()
        accompanying = false
        RoomSongManager.resetPlaying()
        AppLogger.debug(tag, "closeAccompany,disable effect")
        applyAudioEffect(AudioEffectType.NONE, null)
        hideLyric()
        LiveLyricState.setPlayState(0)
        reportSongInfo()
    }

    private fun showAudioEffectDialog() {
        AppLogger.debug(tag, "showAudioEffectDialog")
        val dialog = LiveEffectsDialog()
        // The vocal option is set only when a playing song response exists; the dialog is shown
        // only while the activity is alive and requires a FragmentActivity.
        val song = RoomSongManager.getPlayingResponse()
        if (song != null) {
            dialog.setHasVocal(!TextUtils.isEmpty(song.getVocalPath(activity)))
        }
        dialog.setEffectChangeListener(object : KTVAudioEffectTrayFragmentDialog.EffectChangeListener {
            override fun onEffectChanged(effect: AudioEffectType, effectIndex: Int, defaultValue: AEParam?) {
                applyAudioEffect(effect, defaultValue)
            }

            override fun onEffectLevelChanged(type: Int, level: Int) {
                setAudioEffectValue(type, level)
            }
        })
        if (!ActivityHelper.isActivityDestroyed(activity)) {
            dialog.show((activity as FragmentActivity).supportFragmentManager, "audioDialog")
        }
    }

    /**
     * A null lyric hides the panel instead. lyricVisible is set before any visibility call,
     * because setLyricPanelVisibility ignores calls while it is false. Audience members keep the
     * panel hidden when lyrics are disallowed or a call is active.
     */
    private fun showLyric(lyricInfo: LyricInfo?) {
        lyricInfo?.let {
            lyricVisible = true
            lyricPanel.showLyric(it)
            if (lyricHidden) {
                setLyricPanelVisibility(View.GONE)
            }
            if (LiveManager.isAudience() && (!LiveConfigHolder.isLyricAllowed() || LiveManager.isInCall())) {
                setLyricPanelVisibility(View.GONE)
            }
        } ?: run { hideLyric() }
    }

    private fun hideLyric() {
        AppLogger.debug(tag, "hideLyric cur song id:${LiveLyricState.serverSongId}")
        lyricVisible = false
        lyricPanel.hideLyric()
    }

    fun hideLyricBackground() {
        if (lyricPanel.isLyricBackgroundShown()) {
            lyricPanel.setLyricBackgroundVisibility(false)
        }
    }

    fun isLyricPanelVisible(): Boolean {
        return lyricPanel.visibility == View.VISIBLE
    }

    /**
     * True only when the panel itself is visible and its background is showing.
     */
    fun isLyricBackgroundShown(): Boolean = isLyricPanelVisible() && lyricPanel.isLyricBackgroundShown()

    private fun setLyricPanelVisibility(visibility: Int) {
        // While no lyric is visible, the panel's visibility is left unchanged, so later hide or
        // show requests have no effect until showLyric runs.
        if (lyricVisible) {
            lyricPanel.visibility = visibility
        }
    }

    private fun playSong(song: GetUserSongResponse) {
        var accompanyFile = song.getInstrumentalPath(activity)
        val dataFile = song.decodedInstrumentalPath
        val resampleFile = song.resampledInstrumentalPath
        // Every ".data" in the instrumental path is removed; for example, "song.mp3.data" becomes
        // "song.mp3".
        if (DataFiles.isDataFile(accompanyFile)) {
            accompanyFile = accompanyFile.replace(".data", "")
        }
        val vocalFile = song.getVocalPath(activity)
        val vocalDecode = song.decodedVocalPath
        val vocalResample = song.resampledVocalPath
        LogUtils.d(tag, "instrumentalPath:$accompanyFile")
        LogUtils.d(tag, "decodedInstrumentalPath:$dataFile")
        LogUtils.d(tag, "resampledInstrumentalPath:$resampleFile")
        LogUtils.d(tag, "vocalPath:$vocalFile")
        LogUtils.d(tag, "decodedVocalPath:$vocalDecode")
        LogUtils.d(tag, "resampledVocalPath:$vocalResample")
        val sdk = getLiveRoomSdk()
        sdk?.playInstrumental(accompanyFile, vocalFile)
        val params = HashMap<String, Any?>()
        params["song_id"] = song.songId
        trackExpose("live_room", "play_song", params)
        // Sends position 0 first; the timer then reports the live position from the first tick one
        // second later. The timer sends nothing unless playState is 1, which is set just below.
        sdk?.addTrack(song.songId, 0L)
        refreshDisposable?.dispose()
        // 每秒上报当前播放进度
        refreshDisposable = AndroidSchedulers.mainThread().schedulePeriodicallyDirect({
            if (LiveLyricState.playState == 1) {
                sdk?.addTrack(song.songId, getPlaybackPosition())
            }
        }, 1, 1, TimeUnit.SECONDS)
        LiveLyricState.setPlayState(1)
        reportSongInfo()
    }

    /**
     * Branches on the old accompanying value and flips it only at the end. Each branch updates the
     * panel, the SDK track, the shared play state (2 for pause, 1 for play) and the server report.
     */
    override fun onAccompanimentToggle() {
        if (accompanying) {
            pauseLyricPlayback()
            lyricPanel.pauseLyric()
            getLiveRoomSdk()?.removeTrack(RoomSongManager.getPlayingSong()?.id ?: "", getPlaybackPosition())
            LiveLyricState.setPlayState(2)
            reportSongInfo()
        } else {
            startLyricPlayback()
            lyricPanel.resumeLyric()
            getLiveRoomSdk()?.addTrack(RoomSongManager.getPlayingSong()?.id ?: "", getPlaybackPosition())
            LiveLyricState.setPlayState(1)
            reportSongInfo()
        }
        accompanying = !accompanying
    }

    override fun onShowEffectDialog() {
        showAudioEffectDialog()
    }

    override fun onAccompanimentStop() {
        closeAccompaniment()
    }

    /**
     * Returns -1 when no SDK is available; SongStateHandler compares this value against
     * serverProgress.
     */
    override fun getPlaybackPosition(): Long = getLiveRoomSdk()?.getDisplayPosition() ?: -1L
    

    private fun startLyricPlayback() {
        getLiveRoomSdk()?.stopRecording()
    }

    private fun pauseLyricPlayback() {
        getLiveRoomSdk()?.startRecording()
    }

    /**
     * Stops the instrumental and the per-second position timer together, so no addTrack follows a
     * stop.
     */
    private fun stopPlayback() {
        getLiveRoomSdk()?.stopInstrumental()
        refreshDisposable?.dispose()
        refreshDisposable = null
    }

    /**
     * 应用音效
     */
    private fun applyAudioEffect(audioEffectType: AudioEffectType?, aeParam: AEParam?) {
        getLiveRoomSdk()?.setAudioEffect(audioEffectType, aeParam)
    }

    private fun setAudioEffectValue(type: Int, value: Int) {
        getLiveRoomSdk()?.setResolution(type, value)
    }

    /**
     * Sends a final updateTrack, then posts ReleaseRunnable so RoomSongManager.playNext runs on
     * the main thread.
     */
    override fun onAccompanyFinished() {
        getLiveRoomSdk()?.let {
            it.updateTrack(RoomSongManager.getPlayingSong()?.id ?: "", getPlaybackPosition()) }
        AndroidSchedulers.mainThread().scheduleDirect(ReleaseRunnable)
    }

    /**
     * Errors and network failures are ignored. A missing lyricOpen counts as 0, which stops
     * processing. A state of type 1 is also skipped, so this fetch applies only non-playing
     * states. The subscription is registered through addDisposable.
     */
    private fun fetchLyricState(checkTime: Boolean) {
        val subscriber = object : ApiSubscriber<LiveLyricInfoResponse>() {
            override fun onData(t: LiveLyricInfoResponse) {
                handleLyricInfo(t)
            }

            override fun showError(errorCode: Int, message: String?) {}

            override fun onNetworkError() {}

            override fun onFinish() {}

            fun handleLyricInfo(lyricInfo: LiveLyricInfoResponse?) {
                AppLogger.debug(tag, "getSongLyricState lyricInfo: ${lyricInfo?.liveLyricInfo.toString()}")
                lyricInfo?.liveLyricInfo?.lyricOpen?.run { LiveLyricState.setLyricOpen(this) } ?: LiveLyricState.setLyricOpen(0)
                if (LiveLyricState.lyricOpen == 0) {
                    return
                }
                if (lyricInfo?.liveLyricInfo?.type == 1) {
                    AppLogger.debug(tag, "getSongLyricState playing return")
                    return
                }
                handleLyricDataChange(lyricInfo?.liveLyricInfo, checkTime)
            }
        }
        LiveApiRepository.api.getLiveSongInfo(LiveManager.getLiveId())
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.getDisposable())
    }

    private fun handleLyricDataChange(notifyData: LiveLyricNotifyBean?, checkTime: Boolean) {
        notifyData?.let {
            // With checkTime, a notification older than the last server time is logged and
            // dropped; equal times pass. Otherwise it is accepted only on a new type, a new song
            // id or a pending refresh. For example, with last type 1 and song "a", another type 1
            // "a" is ignored unless a refresh is pending. An accepted notification restarts the
            // monitor.
            if (LiveLyricState.lastServerTime > it.time && checkTime) {
                AppLogger.debug(tag, "handleLyricDataChange lastServerTime(${LiveLyricState.lastServerTime}) > time(${it.time}) songId: ${it.songId}")
            } else {
                if (LiveLyricState.lastNotifyType != it.type || LiveLyricState.lastServerSongId != it.songId || lyricPendingRefresh) {
                    lyricPendingRefresh = false
                    LiveLyricState.updateNotify(it)
                    startSongStateMonitor()
                }
            }
        }
    }

    /**
     * Audience members never report. The timestamp is in milliseconds from the monotonic nanoTime
     * clock, not wall time, and the result is discarded.
     */
    private fun reportSongInfo() {
        if (LiveManager.isAudience()) {
            return
        }
        LiveApiRepository.api.setLiveSongInfo(LiveLyricNotifyBean(LiveLyricState.playState,
                UserManager.getCurrentUserId(),
                System.nanoTime() / 1000000,
                songId = RoomSongManager.getPlayingSong()?.id ?: "",
                progress = getPlaybackPosition(),
                liveId = getLiveId()))
                .compose(RxCache.passThroughTransformer())
                .subscribe(EmptyObserver<Any?>())
    }

    /**
     * Ignored while lyrics are closed, and a missing mediaPts counts as 0. Position is re-based
     * for a playing notification when no server song is set or the song matches. It is also
     * re-based when the stream went backwards, for example from a last position of 8000 to a
     * snapshot of 3000.
     */
    private fun onLyricNotify(notifyData: LiveLyricNotifyBean?) {
        if (LiveLyricState.lyricOpen == 0) {
            return
        }
        notifyData?.let {
            val streamSnapshot = it.mediaPts ?: 0L
            AppLogger.debug(tag, "onNotifyLyricChange serverState:${LiveLyricState.serverState}, notifyState:${it.type}, streamPosition:$streamSnapshot" +
                    " progress:${it.progress}, diff:($streamSnapshot-${it.progress})" +
                    ", songId:${it.songId}, lastServerSongId:${LiveLyricState.lastServerSongId}" +
                    ", serverSongId:${LiveLyricState.serverSongId}, lastStreamPosition:${LiveLyricState.lastStreamPosition}")
            if (it.type == 1 &&
                    (LiveLyricState.serverSongId.isNullOrEmpty() ||
                    LiveLyricState.serverSongId == it.songId)) {
                LiveLyricState.updatePosition(streamSnapshot, it.progress)
            }
            else if (LiveLyricState.lastStreamPosition > streamSnapshot) {
                LiveLyricState.updatePosition(streamSnapshot, it.progress)
            }
            LiveLyricState.updateStreamPosition(streamSnapshot)
            handleLyricDataChange(it, true)
        }
    }

    /**
     * Does nothing after destroy or while the same song id is already downloading; a null id is
     * treated as an empty string.
     */
    private fun downloadViewerLyric(serverSongId: String?) {
        lyricDownloader?.let {
            AppLogger.debug(tag, "viewerDownloadLyric before download songId: $serverSongId")
            if (!it.isDownloading(serverSongId.orEmpty())) {
                AppLogger.debug(tag, "viewerDownloadLyric start download songId: $serverSongId")
                hideLyric()
                it.reset()
                it.download(serverSongId.orEmpty(),this)
                if (AppConfig.isDebugMode()) {
                    showToast("开始加载歌词")
                }
            }
        }
    }

    /**
     * Clears any pending check, so only one is ever queued; the first check runs 100 ms later.
     */
    private fun startSongStateMonitor() {
        AppLogger.debug(tag, "startSongStateMonitor")
        songStateMonitor.removeMessages(SongStateHandler.MSG_TYPE_SONG_STATE)
        songStateMonitor.sendEmptyMessageDelayed(SongStateHandler.MSG_TYPE_SONG_STATE, SongStateHandler.CHECK_DELAY)
    }

    private fun stopSongStateMonitor() {
        AppLogger.debug(tag, "stopSongStateMonitor")
        songStateMonitor.removeMessages(SongStateHandler.MSG_TYPE_SONG_STATE)
    }

    override fun onSongListChanged() {
        //忽略
    }

    override fun onSongFetched(song: GetUserSongResponse) {
        //忽略
    }

    /**
     * Starts a lyric download by URL unless this id is already downloading. The song plays only if
     * RoomSongManager has its response, but accompanying is set to true either way.
     */
    override fun onSongChanged(song: SongList.Song) {
        hideLyric()
        lyricDownloader?.let {
            if (!it.isDownloading(song.id)) {
                it.reset()
                it.download(song.lyric_url, song.id, this)
            }
        }
        RoomSongManager.getSongResponse(song)?.let {
            it.songId = song.id
            playSong(it)
            lyricPanel.prepareLyric()
        }
        accompanying = true
        lyricDialog?.run {
            if (isShowing()) {
                notifyAdapter()
            }
        }
    }

    /**
     * Closes the accompaniment only when the removed song is the one currently playing.
     */
    override fun onSongRemoved(song: SongList.Song) {
        RoomSongManager.getPlayingSong()?.let {
            if (TextUtils.equals(it.id, song.id)) {
                closeAccompaniment()
            }
        }
    }

    /**
     * When isLiving(), the lyric comes from the playing song's response rather than the downloaded
     * lyricInfo. Otherwise it is shown only if it matches the server song; if not, the next
     * notification is forced to refresh.
     */
    override fun onSuccess(lyricInfo: LyricInfo?) {
        AppLogger.debug(tag, "onLyricDownload lyricInfo songId: ${lyricInfo?.songId}, serverSongId: ${LiveLyricState.serverSongId}")
        if (isLiving()) {
            RoomSongManager.getPlayingResponse()?.let {
                showLyric(it.getLyricInfo(activity))
            }
        } else {
            downloadRetryCount = 0
            // 下载的歌词与当前服务端歌曲不一致时，等待下一次歌词通知刷新
            if (lyricInfo?.songId == LiveLyricState.serverSongId) {
                showLyric(lyricInfo)
            } else {
                lyricPendingRefresh = true
            }
        }
    }

    override fun onFailure(code: Int, message: String?) {
        try {
            val params = HashMap<String, Any?>()
            val host_id = getLiveModel()?.creator?.userID
            params["host_id"] = host_id
            params["user_id"] = UserPreferences.currentUserId
            params["live_id"] = getLiveId()
            params["code"] = code
            params["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
            // Uses the locally playing song when isLiving(), otherwise the server's song id.
            val song_id = if (isLiving())
                RoomSongManager.getPlayingSong()?.id ?: ""
            else
                LiveLyricState.serverSongId
            params["song_id"] = song_id
            val errCode = when (code) {
                1 -> "104003005"
                2 -> "104003006"
                else -> "104003004"
            }
            AppLogger.debug(tag, "errCode=$errCode; params=$params")
            // Any exception here skips the retry below.
            reportError(errCode, message ?: "", params)
            if (AppConfig.isDebugMode()) {
                showToast("歌词下载失败 code: ${code} retryCount: $downloadRetryCount")
            }
            // MAX 尝试3次
            if (LiveManager.isAudience() && code != 1 && code != 2 && downloadRetryCount < 3) {
                ++downloadRetryCount
                downloadViewerLyric(LiveLyricState.serverSongId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
