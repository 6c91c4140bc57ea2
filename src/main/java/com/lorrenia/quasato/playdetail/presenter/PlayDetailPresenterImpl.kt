/*
 * Acts as the presenter behind the recording play-detail screen: it picks the recording to show
 * from the launch intent, loads its details, vote data, user status and live parties, and feeds a
 * sectioned list adapter with trend, rank tag, star, up-next and comment items. handleIntent and
 * handleRecordingIdOnShown read the intent, and setPlayerTrack is the common entry that stores the
 * current MediaItem in detailData and starts the dependent loads. registerEvents subscribes to
 * RxBus events that re-track the player, finish the screen or reload comments. The comment
 * listener built in initCommentPresenter and the star, trend and rank methods all write into the
 * adapter sections that initMultiTypeAdapter registers, so that method must run before them for
 * their items to appear. Every subscription is handed to addDisposable so the base presenter can
 * release it.
 */
package com.lorrenia.quasato.playdetail.presenter

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogManager
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.ErrorReporter
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.RecordingUserStatus
import com.lorrenia.quasato.bean.SongPartyRecommendBean
import com.lorrenia.quasato.bean.VoteAlertResponse
import com.lorrenia.quasato.comment.CommentContract
import com.lorrenia.quasato.comment.CommentPresenter
import com.lorrenia.quasato.comment.CommentTracker
import com.lorrenia.quasato.comment.bean.CommentClosedBean
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.comment.bean.CommentTitleBean
import com.lorrenia.quasato.comment.bean.HotCommentTitleBean
import com.lorrenia.quasato.comment.input.CommentInputContract
import com.lorrenia.quasato.comment.input.CommentInputPresenter
import com.lorrenia.quasato.comment.input.model.CommentStatusEvent
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.common.hivelog.ChartIntentParser
import com.lorrenia.quasato.event.RecordingCoverChangeEvent
import com.lorrenia.quasato.event.TweetWithActionEvent
import com.lorrenia.quasato.general.abtest.ABTestManager
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.RecordingRankTagBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter2
import com.lorrenia.quasato.recording.likeRecording
import com.lorrenia.quasato.recording.unlikeRecording
import com.lorrenia.quasato.recording.RecordingIdEvent
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.playdetail.PlayDetailActivity
import com.lorrenia.quasato.playdetail.adapter.PlayTrendItem
import com.lorrenia.quasato.playdetail.adapter.RecordingItem
import com.lorrenia.quasato.playdetail.adapter.UpNextPresenter
import com.lorrenia.quasato.playdetail.adapter.UpNextState
import com.lorrenia.quasato.playdetail.adapter.UpNextTitleItem
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.playdetail.bean.VoteResultBean
import com.lorrenia.quasato.playdetail.contract.PlayDetailPresenter
import com.lorrenia.quasato.playdetail.contract.PlayDetailView
import com.lorrenia.quasato.playdetail.event.PlayDetailEvent
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.EmptyHolderOne
import com.lorrenia.quasato.player.event.EmptyHolderTwo
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.share.model.DislikeFinishActivityEvent
import com.lorrenia.quasato.share.model.PlayDetailUnwantedEvent
import com.lorrenia.quasato.share.ui.PlayDetailSharePresenter
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.UserModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import retrofit2.Response

class PlayDetailPresenterImpl : PlayDetailPresenter() {

    /**
     * Network client taken from the application component once, when the presenter is created;
     * every request below goes through it.
     */
    private val apiComponent: QuasatoApiClient = QuasaToApplication.getApplicationComponent().apiClient
    /**
     * Main-thread handler, also handed to the view through getHandler; setPlayerTrack uses it for
     * the delayed user-state callback.
     */
    private val mainHandler: Handler = Handler()

    /**
     * Media item currently shown. setPlayerTrack and the detail response in loadRecordingDetail
     * write it; event filters, likes, votes and comment tracking read it, and each treats null as
     * "nothing loaded".
     */
    private var detailData: MediaItem? = null
    /**
     * True only while handleRecordingIdOnShown is fetching a recording that is not yet playing.
     * While it is set, setPlayerTrack ignores incoming items and checkPlayerService does not
     * finish the screen.
     */
    private var isLoadingRecording = false

    /**
     * Reused for several subscriptions in registerEvents; each one is passed to addDisposable
     * before the field is overwritten, so the field itself holds only the most recent one.
     */
    private var eventDisposable: Disposable? = null
    private var voteDisposable: Disposable? = null
    /**
     * Kept separately so loadRecordingDetail can dispose an in-flight detail request before
     * starting a new one.
     */
    private var recordingDisposable: Disposable? = null
    private var playSwitchDisposable: Disposable? = null
    private var finishDisposable: Disposable? = null
    private var playerRefreshDisposable: Disposable? = null
    private var mediaChangedDisposable: Disposable? = null

    private var commentInputPresenter: CommentInputPresenter? = null
    private var commentPresenter: CommentPresenter? = null
    private var upNextPresenter: UpNextPresenter? = null
    /**
     * Sectioned adapter keyed by class names and tags; it is null until initMultiTypeAdapter runs,
     * and every write below is a safe call, so writes made earlier are silently skipped.
     */
    private var multiTypeAdapter: MultiTypeAdapter2<String>? = null
    /**
     * Backing list of the star section. Null means the section was never filled; showStar and
     * setStar create it on first use and afterwards update it in place.
     */
    private var starList: MutableList<Recordings.StarBean>? = null

    // Comments added before the comment section was filled
    private var pendingComments: MutableList<CommentItemBean>? = null
    /**
     * Set when up-next results arrive.
     */
    private var isUpNextLoaded = false
    /**
     * Set once comments finished loading or failed, so checkScrollToComment may consume the
     * pending scroll request.
     */
    private var isCommentLoaded = false
    private var trendLogBean: TweetTrendLogBean? = null
    private var pushId: String? = null
    private var fromNotification = false
    /**
     * Song id of the last live-party request, compared in loadSongParty so the same song is not
     * requested twice.
     */
    private var lastSongId: String = ""
    /**
     * Recording id of the last user-status request; it starts empty, which also equals the id used
     * for a null media item.
     */
    private var lastUserStatusRecordingId: String = ""
    /**
     * Set from the intent in handleIntent; applyTrendLog turns it into a trend log when no push id
     * is present.
     */
    private var fromPageSource: String? = ""
    /**
     * Recording id of the last vote-info request, so repeated setPlayerTrack calls for one
     * recording fetch vote data once.
     */
    private var lastVoteRecordingId: String = ""

    override fun getStarList(): List<Recordings.StarBean>? = starList

    override fun setTrendLog(trendLog: TweetTrendLogBean?) {
        trendLogBean = trendLog
    }

    override fun getTrendLog(): TweetTrendLogBean? = trendLogBean

    /**
     * Null until bindCommentInput has run.
     */
    override fun getCommentInput(): CommentInputPresenter? = commentInputPresenter

    override fun getCommentManager(): CommentPresenter? = commentPresenter

    override fun getUpNextPresenter(): UpNextPresenter? = upNextPresenter

    override fun registerEvents() {
        // Follow changes are forwarded to the view unchanged, on the main thread.
        eventDisposable = RxBus.getInstance().toObservable(FollowEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { e ->
                view?.onFollowEvent(e)
            }
        addDisposable(eventDisposable)

        eventDisposable = RxBus.getInstance().toObservable(TweetDeletedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { e ->
                val tweetId = e.tweetId ?: ""
                // Closes the screen when the deleted tweet is the one behind the current
                // recording.
                if (tweetId == (detailData?.recordings?.recording?.smId ?: "smid")) {
                    view?.finish()
                }
            }
        addDisposable(eventDisposable)

        eventDisposable = RxBus.getInstance().toObservable(RecordingIdEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { e ->
                val recordingId = e.recordingId ?: ""
                // detailData?.recordingId is null when nothing is loaded, and an empty or non-null
                // string never equals null, so no finish happens in that case.
                if (recordingId == detailData?.recordingId) {
                    view?.finish()
                }
            }
        addDisposable(eventDisposable)

        eventDisposable = RxBus.getInstance().toObservable(RecordingCoverChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A cover change re-runs setPlayerTrack with the same item so the view and
                // dependent loads refresh; the load methods skip repeated requests for the same
                // recording.
                setPlayerTrack(detailData)
            }
        addDisposable(eventDisposable)

        playSwitchDisposable = RxBus.getInstance().toObservable(RecordingRef::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { playSwitchEvent ->
                try {
                    // The comment playback is cleared before the view switches to the new
                    // recording; any exception is only printed so the subscription stays alive.
                    view?.clearCommentPlay()
                    view?.onMediaChanged(playSwitchEvent.recording)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        addDisposable(playSwitchDisposable)

        // This event closes the screen; a failure while finishing is logged and swallowed.
        finishDisposable = RxBus.getInstance().toObservable(EmptyHolderTwo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    view?.finish()
                } catch (e: Exception) {
                    Logger.e("finish error", e)
                }
            }
        addDisposable(finishDisposable)

        playerRefreshDisposable = RxBus.getInstance().toObservable(EmptyHolderOne::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    // Re-tracks whatever PlayDataManager currently holds and then asks the share
                    // dialog to dismiss; if anything throws, the view shows the play error
                    // instead.
                    setPlayerTrack(PlayDataManager.getCurrentMedia())
                    RxBus.getInstance().post(PlayDetailSharePresenter.PlayDetailDialogDismissEvent(true))
                } catch (e: Exception) {
                    e.printStackTrace()
                    view?.showPlayError()
                }
            }
        addDisposable(playerRefreshDisposable)

        mediaChangedDisposable = RxBus.getInstance().toObservable(PlayPair::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                try {
                    val controller = PlayerController.getInstance()
                    // The new recording is tracked only while the player is playing, but the share
                    // dialog dismissal is posted in either case.
                    if (controller.isPlaying) {
                        setPlayerTrack(event.recording)
                    }
                    RxBus.getInstance().post(PlayDetailSharePresenter.PlayDetailDialogDismissEvent(true))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        addDisposable(mediaChangedDisposable)

        addDisposable(RxBus.getInstance().toObservable(DislikeFinishActivityEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe { _ -> })

        // An unwanted-recording event removes that recording from the up-next list.
        addDisposable(RxBus.getInstance().toObservable(PlayDetailUnwantedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxCache.passThroughTransformer())
            .subscribe { removeRecording(it.recordingId) })

        // Subscribed through the sticky variant without a main-thread hop; type 1 scrolls to the
        // comments only if the app bar is idle, and other types are ignored.
        addDisposable(RxBus.getInstance().toObservableSticky(PlayDetailEvent::class.java).subscribe { event ->
            when (event.type) {
                1 -> if (view?.isAppBarIdle() == true) view?.scrollToComment()
            }
        })

        addDisposable(RxBus.getInstance().toObservable(TweetWithActionEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe { event ->
                if (detailData?.recordings?.recording?.smId == event.action?.draftContent?.repostId) {
                    if (event.action?.draftContent?.isComment == 1) {
                        view?.reloadComments()
                    }
                }
            })

        addDisposable(RxBus.getInstance().toObservable(CommentStatusEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe { event ->
                if (detailData == null) return@subscribe
                if (detailData?.recordingId == event.recordingId) {
                    // A comment status of 1 enables commenting; any other value disables it, but
                    // only for the recording currently shown.
                    view?.setCommentDisabled(event.commentStatus != 1)
                }
            })
    }

    /**
     * Asks the server whether a vote alert should open for the current contest recording and shows
     * it only when the response says it is open; errors, network failures and completion are
     * ignored.
     */
    override fun checkVoteAlert() {
        val isVoting = detailData?.recordings?.contest?.is_voting
        // Only an explicit false stops the request; a null flag, including when no contest data is
        // loaded, still lets the alert request go out.
        if (isVoting != null && !isVoting) return

        val promotionId = detailData?.recordings?.contest?.promotion_id
        val recordingId = detailData?.recordings?.recording?.id
        val observer = object : ApiSubscriber<VoteAlertResponse>() {
            override fun onData(response: VoteAlertResponse?) {
                if (response != null && response.isOpen) {
                    view?.showVoteAlert(response)
                }
            }

            override fun showError(errorCode: Int, message: String) {}
            override fun onFinish() {}
            override fun onNetworkError() {}
        }
        apiComponent.apiService.voteAlert(CollectionUtils.buildMap("promotion_id", promotionId, "recording_id", recordingId))
            .compose(RxCache.passThroughTransformer())
            .subscribe(observer)
        // The subscription is kept in voteDisposable and also registered with the base presenter.
        voteDisposable = observer.disposable
        addDisposable(voteDisposable)
    }

    override fun getUser(): UserModel? = UserManager.currentUser()

    override fun getHandler(): Handler = mainHandler

    override fun getCurrentMedia(): MediaItem? = detailData

    /**
     * Logs the page-open event from the intent extras and records the page source and push id for
     * later trend logging. Missing extras are defaulted: the source to the state manager's page
     * source, the page name to "other" and the recording id to "-1".
     */
    override fun handleIntent(intent: Intent) {
        var source = intent.getStringExtra("record_source")
        var pageName = intent.getStringExtra("record_obj")
        var recordingId = intent.getStringExtra("recordingId")
        if (TextUtils.isEmpty(source)) {
            source = StateManager.getInstance().pageSource
        }
        if (TextUtils.isEmpty(pageName)) {
            pageName = "other"
        }
        if (TextUtils.isEmpty(recordingId)) {
            recordingId = "-1"
        }
        val params: MutableMap<String, Any> = HashMap()
        params["recording_id"] = recordingId
        EventLogger.getInstance().logEvent(
            StateManager.getInstance().currentPageName, pageName, source, params
        )
        fromPageSource = intent.getStringExtra("from_page_source")
        pushId = intent.getStringExtra("push_id")
        // Must run before handleRecordingIdOnShown, because applyTrendLog reads pushId and
        // fromPageSource when it builds the play configuration.
        fromNotification = !pushId.isNullOrEmpty()
    }

    /**
     * Value "1" shows the share guide, "2" the comment guide; any other value or a missing extra
     * shows neither.
     */
    override fun handleShowGuide(intent: Intent) {
        if (intent.getStringExtra("show_guide") == "1") {
            view?.showShareGuide()
        } else if (intent.getStringExtra("show_guide") == "2") {
            view?.showCommentGuide()
        }
    }

    /**
     * Starts playback of the recording named in the intent. A missing id shows the play error; an
     * id already current in the player needs no fetch; otherwise playback is stopped as a switch,
     * the recording is fetched and then played with a configuration built from the intent's log
     * record and trend log.
     */
    override fun handleRecordingIdOnShown(intent: Intent) {
        Logger2.i("player", "handleRecordingIdOnShown")
        val recordingId = intent.getStringExtra("recordingId")
        val action = intent.getStringExtra("action")
        if (recordingId.isNullOrEmpty()) {
            Logger2.e("player", "handleRecordingIdOnShown recordingId null")
            view?.showPlayError()
            return
        }
        if (PlayerFacade.isCurrentRecordingId(recordingId)) {
            // Clearing the flag here lets the player's own track events reach setPlayerTrack
            // again.
            isLoadingRecording = false
        } else {
            isLoadingRecording = true
            PlayerController.getInstance().stopPlayback(PlayerController.PlaybackStopReason.SWITCH)
            val playExtras = PlayerConfig.createFromLogRecord(ChartIntentParser.getLogRecord(intent))
            applyTrendLog(intent, playExtras)
            if (CommonUtils.isDebugMode()) {
                if (playExtras.logRecord != null) {
                    val logRecordBean = playExtras.logRecord
                    TextUtils.isEmpty(logRecordBean.source)
                }
            }
            val observable = apiComponent.fetchRecordingRx(recordingId).subscribeWith(object : ApiSubscriber<Recordings>() {
                override fun onData(recordings: Recordings?) {
                    // The flag is cleared before anything else so the setPlayerTrack(null) below
                    // is not dropped by the loading gate and really shows the play error.
                    isLoadingRecording = false
                    Logger2.i("getARecording() : onSuccess")
                    if (recordings != null) {
                        PlayerFacade.playRecordingDeferred(
                            recordings, playExtras, "source_player_activity_handle_id"
                        )
                        // When the screen was opened from a comment ranking, it jumps to the
                        // comments once the recording is handed to the player.
                        if (action == "action_comment_rank") {
                            view?.scrollToComment()
                        }
                    } else {
                        Logger2.e("getARecording() : src null from recording")
                        setPlayerTrack(null)
                    }
                }

                override fun showError(errorCode: Int, errorMessage: String?) {
                    isLoadingRecording = false
                    // Error 200010 closes the screen with the server message; every other error
                    // falls back to showing the play error through setPlayerTrack(null).
                    if (errorCode == 200010) view?.showErrorAndFinish(errorMessage)
                    else setPlayerTrack(null)
                    Logger2.i("getARecording() : onFail")
                }

                override fun onFinish() {}
                override fun onNetworkError() {}
            })
            addDisposable(observable.disposable)
        }
    }

    /**
     * Chooses the trend log for the play configuration in priority order: a push id wins, then the
     * page source from the intent, then the trend log stored in PlayDataManager. The stored one is
     * taken only when the configuration has none yet; a null intent or configuration leaves it
     * unchanged.
     */
    private fun applyTrendLog(intent: Intent?, config: PlayerConfig?) {
        when {
            intent == null || config == null -> return
            !pushId.isNullOrEmpty() -> {
                config.trendLog = TweetTrendLogBean("push", "-1", null, null, null, pushId)
            }
            !fromPageSource.isNullOrEmpty() -> {
                config.trendLog = TweetTrendLogBean(fromPageSource ?: "", "-1", null, null, null)
            }
            else -> {
                val trendLog = PlayDataManager.takeTrendLog()
                if (trendLog != null && config.trendLog == null) {
                    config.trendLog = trendLog
                }
            }
        }
    }

    /**
     * Common entry for showing a media item. While a fetch is pending the call is dropped; a null
     * or unplayable item shows the play error and leaves detailData unchanged; otherwise the item
     * becomes current, is shown, and the detail, user-status and vote loads start.
     */
    override fun setPlayerTrack(mediaItem: MediaItem?) {
        if (isLoadingRecording) return
        if (mediaItem == null || !mediaItem.isPlayable) {
            view?.showPlayError()
            return
        }
        detailData = mediaItem
        view?.checkAndShowMedia(mediaItem)
        loadRecordingDetail(mediaItem)
        loadUserStatus(mediaItem)
        loadVoteInfo(mediaItem)
        if (shouldShowGuide()) {
            // When the guide may be shown, the user-state callback waits 10000 ms, that is 10
            // seconds; otherwise it runs at once.
            mainHandler.postDelayed({ view?.onUserStateChanged() }, 10000L)
        } else {
            view?.onUserStateChanged()
        }
    }

    /**
     * Returns false when no item, recordings, recording or user is loaded. A null collab-invite
     * flag counts as open, so only an explicit non-true flag returns false.
     */
    override fun isCollabInviteOpen(): Boolean {
        val mediaItem = detailData ?: return false
        mediaItem.recordings ?: return false
        mediaItem.recordings?.recording ?: return false
        mediaItem.recordings?.user ?: return false
        val isCollabInvite = mediaItem.recordings?.recording?.isCollabInvite
        if (isCollabInvite != null && mediaItem.recordings?.recording?.isCollabInvite != true) {
            return false
        }
        return true
    }

    // The guide is shown fewer than three times and at most once a day
    override fun shouldShowGuide(): Boolean {
        // Example: with two earlier showings and the last one 25 hours ago, 90000000 ms exceeds
        // 86400000 ms and the method returns true; a count of three returns false whatever the
        // time. This method only reads the preferences and never updates them.
        if (UserPreferences.giftGuideCount < 3) {
            val lastTime = UserPreferences.giftGuideTime
            if (System.currentTimeMillis() - lastTime > 86400000L) {
                return true
            }
        }
        return false
    }

    /**
     * Fetches full recording data for the item, attaches it to the item and makes it current
     * again, then refreshes the media, vote status, pendant and live parties.
     */
    private fun loadRecordingDetail(mediaItem: MediaItem?) {
        if (mediaItem == null) return
        // Disposing the previous request first keeps a late response for an earlier item from
        // overwriting the current one.
        recordingDisposable?.dispose()
        val observer = apiComponent.fetchRecordingRx(mediaItem.recordingId).subscribeWith(object : ApiSubscriber<Recordings>() {
            override fun onData(recordings: Recordings?) {
                // A null body leaves the current data and view untouched.
                if (recordings == null) {
                    return
                }
                mediaItem.recordings = recordings
                detailData = mediaItem
                view?.showVoteStatus(false)
                view?.showMedia(mediaItem)
                view?.onRecordingLoaded(mediaItem, recordings)
                view?.loadPendant(mediaItem)
                loadSongParty()
            }

            override fun showError(errorCode: Int, message: String) {
                // Only error 200010 closes the screen; other errors keep the data already shown.
                if (errorCode == 200010) {
                    view?.showErrorAndFinish(message)
                }
            }

            override fun onFinish() {}
            override fun onNetworkError() {}
        })
        recordingDisposable = observer.disposable
        addDisposable(recordingDisposable)
    }

    /**
     * Requests live parties for the current song and shows them.
     */
    private fun loadSongParty() {
        val observer = object : BaseObserver<SongPartyRecommendBean>() {
            override fun onSuccess(data: SongPartyRecommendBean) {
                if (data != null) {
                    view?.showLiveParties(data.partyItemList)
                }
            }

            override fun onComplete() {}
            override fun onError(e: Throwable) {}
        }
        detailData?.recordings?.song?.let {
            // The song id is stored before the request is made, so a second call for the same song
            // is skipped even if the first request failed.
            if (lastSongId == it.id) return
            lastSongId = it.id
            apiComponent.fetchSongLivePeople(it.id, "1", observer)
            addDisposable(observer.disposable)
        }
    }

    /**
     * If the player service is not bound and no recording fetch is pending, the player state is
     * treated as unusable: the service is stopped and the screen closed.
     */
    override fun checkPlayerService() {
        val controller = PlayerController.getInstance()
        if (!controller.isServiceBound && !isLoadingRecording) {
            Logger2.d("player", "problem:player service not ready in player activity!!!!An exception may occurred!!!")
            PlayerController.getInstance().stopService()
            view?.finish()
        }
    }

    /**
     * Reports a gift failure with a record of the gift id, module, code and message. The summary
     * string joins code and message with a dash, for example code 500 and message "fail" give
     * "500-fail".
     */
    override fun reportGiftError(giftId: Int, code: Int, msg: String) {
        val record: MutableMap<String, Any> = HashMap()
        record["giftId"] = giftId
        record["module"] = "work"
        record["code"] = code
        record["message"] = msg
        val error = StringBuilder().append(code).append("-").append(msg).toString()
        ErrorReporter.getInstance().reportErrorDetail("105001003", error, record)
    }

    override fun getViewClass(): Class<*> = PlayDetailView::class.java

    override fun bindCommentInput(mInputCommentView: CommentInputContract.View) {
        // The comment input presenter is created with 0 and registered back on the input view.
        commentInputPresenter = CommentInputPresenter(mInputCommentView, 0)
        mInputCommentView.setPresenter(commentInputPresenter)
    }

    /**
     * Builds the comment presenter with a listener that keeps the hot-comment, recent-comment and
     * closed sections of the adapter, the comment count and the view consistent with what the
     * presenter reports.
     */
    override fun initCommentPresenter() {
        commentPresenter = CommentPresenter(0, object : CommentContract.CommentListener<CommentItemBean> {
            override fun showCommentsError() {
                // A failed load still counts as loaded, so a waiting scroll request can complete.
                isCommentLoaded = true
                multiTypeAdapter?.clearItems(CommentTitleBean::class.java.name)
                multiTypeAdapter?.clearItems(PlayDetailActivity.recentCommentTag)
                updateCommentCount(0)
                val commentCount = commentPresenter?.commentNum ?: 0
                // The empty state is shown only when recent and hot counts together are zero or
                // below.
                if (commentCount + (commentPresenter?.hotCount ?: 0) <= 0) {
                    view?.showComments(null, null)
                }
            }

            override fun showHasMore(enabled: Boolean) {
                view?.setCommentHasMore(enabled)
            }

            override fun showComments(hotComments: MutableList<CommentItemBean>?, comments: MutableList<CommentItemBean>?) {
                // Each full result first removes the closed notice and the old hot section, then
                // adds a hot title that carries the current hot count.
                multiTypeAdapter?.clearItems(CommentClosedBean::class.java.name)
                multiTypeAdapter?.clearItems(HotCommentTitleBean::class.java.name)
                multiTypeAdapter?.clearItems(PlayDetailActivity.hotCommentTag)
                multiTypeAdapter?.addItem(
                    HotCommentTitleBean::class.java.name,
                    HotCommentTitleBean(commentPresenter?.hotCount ?: 0)
                )
                view?.showComments(hotComments, comments)
                if (comments != null && comments.isNotEmpty()) {
                    if (hotComments != null && hotComments.size > 0) {
                        multiTypeAdapter?.setItems(PlayDetailActivity.hotCommentTag, hotComments)
                    }
                    // Comments posted before this list arrived are put in front of it and the
                    // pending list is dropped. When the result holds no recent comments, the
                    // branch below runs and the pending list is kept for a later result.
                    if (pendingComments != null) {
                        if ((pendingComments?.size ?: 0) > 0) {
                            comments.addAll(0, pendingComments!!)
                            pendingComments?.clear()
                            pendingComments = null
                        }
                    }
                    multiTypeAdapter?.setItems(PlayDetailActivity.recentCommentTag, comments)
                    val currentMedia = PlayDataManager.getCurrentMedia()
                    // The comment-show event is tracked only when the player's current media
                    // carries recommend info; a missing recording id is sent as "0".
                    if (currentMedia != null && !TextUtils.isEmpty(currentMedia.recommendInfo)) {
                        CommentTracker.logCommentShow(
                            detailData?.recordingId ?: "0",
                            commentPresenter?.commentNum ?: 0,
                            currentMedia.recommendInfo
                        )
                    }
                } else {
                    multiTypeAdapter?.clearItems(PlayDetailActivity.recentCommentTag)
                }
                updateCommentCount(0)
            }

            override fun onLoadFinished() {
                // Marks comments loaded and re-checks a pending scroll to the comments.
                isCommentLoaded = true
                checkScrollToComment()
            }

            override fun showCommentsClosed() {
                showCommentClosedSection()
            }

            fun updateLoadMore(hasMore: Boolean, isError: Boolean) {
                view?.setCommentHasMore(hasMore)
            }

            // Shows a newly posted comment at once. If the recent section holds no list yet, the
            // comment goes into pendingComments and that list becomes the section's items, so
            // showComments can merge it in front of the server list later; otherwise it is
            // appended. The count then goes up by one.
            override fun insertComment(comment: CommentItemBean?) {
                if (comment == null) return
                if (pendingComments == null) {
                    pendingComments = ArrayList()
                }
                if (multiTypeAdapter?.getItems(PlayDetailActivity.recentCommentTag) == null) {
                    pendingComments?.add(comment)
                    multiTypeAdapter?.setItems(PlayDetailActivity.recentCommentTag, pendingComments)
                } else {
                    multiTypeAdapter?.addItem(PlayDetailActivity.recentCommentTag, comment)
                }
                updateCommentCount(-1)
                view?.showHotComment(comment)
            }

            override fun showMoreComments(comments: MutableList<CommentItemBean>?) {
                if (comments != null && comments.isNotEmpty()) {
                    multiTypeAdapter?.addItems(PlayDetailActivity.recentCommentTag, comments)
                    updateCommentCount(-3)
                    view?.appendComments(comments)
                }
            }

            // A removed hot comment lowers the hot count and updates the first hot title to the
            // new count; a removed recent comment lowers the comment count, which never goes below
            // zero. The removed one, preferring the hot comment, is also taken out of the view.
            override fun onCommentRemoved(hotComment: CommentItemBean?, comment: CommentItemBean?) {
                if (hotComment != null) {
                    multiTypeAdapter?.removeItem(PlayDetailActivity.hotCommentTag, hotComment)
                    commentPresenter?.hotCount = (commentPresenter?.hotCount ?: 0) - 1
                    val titles = multiTypeAdapter?.getItems(HotCommentTitleBean::class.java.name)
                    if (titles != null && titles.isNotEmpty()) {
                        val titleBean = titles[0] as HotCommentTitleBean
                        titleBean.setCommentCount(commentPresenter?.hotCount ?: 0)
                    }
                }
                if (comment != null) {
                    multiTypeAdapter?.removeItem(PlayDetailActivity.recentCommentTag, comment)
                    updateCommentCount(-2)
                }
                (hotComment ?: comment)?.let { view?.removeHotComment(it) }
            }

            // Matches the server version of a comment to its local placeholder by fake id in the
            // recent section; when several placeholders match, the last one wins. The server
            // comment's fake id is set to -1 before it is merged into the placeholder, and the
            // placeholder is redrawn.
            override fun updateComment(comment: CommentItemBean?) {
                if (comment == null) return
                var fakeComment: CommentItemBean? = null
                val items = multiTypeAdapter?.getItems(PlayDetailActivity.recentCommentTag)
                if (items != null) {
                    for (item in items as List<CommentItemBean>) {
                        if (item.isFake() && item.getFakeId() == comment.getFakeId()) {
                            fakeComment = item
                        }
                    }
                }
                if (fakeComment != null) {
                    comment.setFakeId(-1L)
                    fakeComment.merge(comment)
                    view?.showHotParentComment(fakeComment, null)
                }
            }

            // Finds the placeholder the same way and marks it for resend with the error message so
            // the view can offer a retry.
            override fun retryComment(comment: CommentItemBean?, errorMessage: String?) {
                if (comment == null) return
                var fakeComment: CommentItemBean? = null
                val items = multiTypeAdapter?.getItems(PlayDetailActivity.recentCommentTag)
                if (items != null) {
                    for (item in items as List<CommentItemBean>) {
                        if (item.isFake() && item.getFakeId() == comment.getFakeId()) {
                            fakeComment = item
                        }
                    }
                }
                if (fakeComment != null) {
                    fakeComment.setNeedResend(true)
                    fakeComment.setErrorMessage(errorMessage)
                    view?.showHotParentComment(fakeComment, null)
                }
            }

            override fun showNetworkError() {
                ToastUtils.show(R.string.no_network_toast)
            }

            fun onCountChanged(count: Int) {}

            override fun showCommentMenu(isMine: Boolean, isOwner: Boolean) {
                view?.showCommentMenu(isMine, isOwner)
            }

            override fun refreshComment(position: Int) {
                view?.showHotParentComment(null, null)
            }

            override fun updateLikeState(comment: CommentItemBean?) {
                view?.showHotParentComment(comment, null)
            }

            override fun showLikeFailed() {
                ToastUtils.show(R.string.tip_unknown_error)
            }
        })
    }

    /**
     * Replaces all four comment sections with a single closed-comment item.
     */
    private fun showCommentClosedSection() {
        multiTypeAdapter?.clearItems(HotCommentTitleBean::class.java.name)
        multiTypeAdapter?.clearItems(PlayDetailActivity.hotCommentTag)
        multiTypeAdapter?.clearItems(CommentTitleBean::class.java.name)
        multiTypeAdapter?.clearItems(PlayDetailActivity.recentCommentTag)
        val items = ArrayList<CommentClosedBean>(1)
        val item = CommentClosedBean()
        items.add(item)
        multiTypeAdapter?.setItems(CommentClosedBean::class.java.name, items)
    }

    /**
     * Creates the up-next presenter; an empty result returns early, so isUpNextLoaded stays false
     * and nothing is shown, while errors and the empty callback are ignored.
     */
    override fun initUpNextPresenter() {
        upNextPresenter = UpNextPresenter(object : UpNextPresenter.UpNextCallback {
            override fun onLoaded(recordingList: List<RecordingItem>) {
                if (recordingList.isEmpty()) return
                isUpNextLoaded = true
                checkScrollToComment()
                view?.showUpNext(recordingList)
            }

            override fun onEmpty() {}

            override fun onError(message: String?) {}
        })
    }

    // Scrolls to the comments once both the page and the comments are ready
    @Synchronized
    private fun checkScrollToComment() {
        // Only scroll state 2 is handled. When the app bar is idle and comments are loaded, the
        // state is reset to 0; the actual scroll happens only when the comment count is 0. If
        // either condition is not yet met, the state stays 2 for the next call from the comment or
        // up-next callbacks.
        if (PlayDataManager.commentScrollState == 2) {
            val commentCount = getCommentManager()?.commentNum ?: 0
            if (view?.isAppBarIdle() == true && isCommentLoaded) {
                if (commentCount == 0) {
                    view?.scrollToComment()
                }
                PlayDataManager.commentScrollState = 0
            }
        }
    }

    /**
     * Updates the star section with new starlight and users. An existing non-empty list has its
     * first element updated in place and the section reset; a never-created list is created with
     * this bean; an existing empty list leaves the adapter unchanged. The gift view is updated for
     * any non-null bean, even without an adapter.
     */
    override fun showStar(starBean: Recordings.StarBean?) {
        if (starBean != null) {
            if (multiTypeAdapter != null) {
                starList?.let {
                    if (it.size > 0) {
                        starList?.get(0)?.let { s ->
                            s.starlight = starBean.starlight
                            if (s.users != null) {
                                s.users.clear()
                                s.users.addAll(starBean.users)
                            }
                        }
                        multiTypeAdapter?.clearItems(Recordings.StarBean::class.java.name)
                        multiTypeAdapter?.setItems(Recordings.StarBean::class.java.name, starList)
                    }
                } ?: run {
                    starList = ArrayList()
                    starList?.add(starBean)
                    multiTypeAdapter?.addItems(Recordings.StarBean::class.java.name, starList)
                }
            }
            view?.showPlayDetailGift(starBean)
        }
    }

    /**
     * Unlike showStar, nothing happens without an adapter, including the gift view. A null star
     * resets the section to an empty list; otherwise the list is replaced by this one star, or
     * created if it never existed, while an existing empty list is left as it is.
     */
    override fun setStar(star: Recordings.StarBean?) {
        if (multiTypeAdapter != null) {
            if (star == null) {
                starList = ArrayList()
                multiTypeAdapter?.setItems(Recordings.StarBean::class.java.name, starList)
            } else {
                starList?.let {
                    if (it.size > 0) {
                        starList?.clear()
                        multiTypeAdapter?.clearItems(Recordings.StarBean::class.java.name)
                        starList?.add(star)
                        multiTypeAdapter?.setItems(Recordings.StarBean::class.java.name, starList)
                    }
                } ?: run {
                    starList = ArrayList()
                    starList?.add(star)
                    multiTypeAdapter?.addItems(Recordings.StarBean::class.java.name, starList)
                }
            }
            view?.showPlayDetailGift(star)
        }
    }

    /**
     * Registers eleven sections keyed by class name or by the two comment tags; the other methods
     * address items with these same keys.
     */
    override fun initMultiTypeAdapter() {
        multiTypeAdapter = MultiTypeAdapter2()
        multiTypeAdapter?.addSection(PlayTrendItem::class.java.name)
        multiTypeAdapter?.addSection(RecordingRankTagBean::class.java.name)
        multiTypeAdapter?.addSection(Recordings.StarBean::class.java.name)
        multiTypeAdapter?.addSection(UpNextTitleItem::class.java.name)
        multiTypeAdapter?.addSection(RecordingItem::class.java.name)
        multiTypeAdapter?.addSection(UpNextState::class.java.name)
        multiTypeAdapter?.addSection(HotCommentTitleBean::class.java.name)
        multiTypeAdapter?.addSection(PlayDetailActivity.hotCommentTag)
        multiTypeAdapter?.addSection(CommentTitleBean::class.java.name)
        multiTypeAdapter?.addSection(PlayDetailActivity.recentCommentTag)
        multiTypeAdapter?.addSection(CommentClosedBean::class.java.name)
    }

    /**
     * Removes a recording from the up-next presenter and from the recording section, then releases
     * the up-next presenter. A null id does nothing.
     */
    override fun removeRecording(recordingId: String?) {
        recordingId ?: return
        val recording = upNextPresenter?.findRecording(recordingId)
        upNextPresenter?.removeRecording(recording)
        multiTypeAdapter?.removeItem(RecordingItem::class.java.name, recording)
        upNextPresenter?.release()
    }

    /**
     * Replaces the trend section with one item built from the entity and the current trend log,
     * and gives the same item to the view.
     */
    override fun showPlayTrend(entity: MediaItem) {
        multiTypeAdapter?.clearItems(PlayTrendItem::class.java.name)
        val items = ArrayList<PlayTrendItem>()
        val item = PlayTrendItem(entity, trendLogBean)
        items.add(item)
        multiTypeAdapter?.addItems(PlayTrendItem::class.java.name, items)
        view?.setPlayDetailInfo(item)
    }

    /**
     * Clears the rank tag section; a non-null tag is then inserted at position 0, so the section
     * holds at most one tag.
     */
    override fun showRankTag(tagBean: RecordingRankTagBean?) {
        multiTypeAdapter?.clearItems(RecordingRankTagBean::class.java.name)
        if (tagBean != null) {
            val tagBeans = ArrayList<RecordingRankTagBean>()
            tagBeans.add(tagBean)
            multiTypeAdapter?.insertItems(RecordingRankTagBean::class.java.name, 0, tagBeans)
        }
    }

    // 0 refreshes the count, -1 adds a comment, -2 removes one
    private fun updateCommentCount(commentNumber: Int) {
        // Example: with commentNum 5, -1 shows 6 and stores 6; with commentNum 0, -2 shows and
        // stores 0 because the count is not lowered below zero.
        var num = commentPresenter?.commentNum ?: 0
        when (commentNumber) {
            0 -> {
                view?.setCommentCount(num)
            }
            -1 -> {
                num++
                commentPresenter?.let { it.commentNum = it.commentNum + 1 }
                view?.setCommentCount(num)
            }
            -2 -> {
                if (num > 0) num--
                commentPresenter?.commentNum = num
                view?.setCommentCount(num)
            }
        }
    }

    /**
     * Flips the like state of the current recording. It logs the action, updates the local like
     * state and the view first, then sends the like or unlike request; VoidCallback ignores every
     * outcome, so the local state does not depend on the response. Without a loaded recording it
     * returns before anything is sent.
     */
    override fun toggleLike(currentPageName: String, sourceName: String) {
        val callback = VoidCallback()
        val recording = detailData?.recordings?.recording ?: return
        val task: Observable<Response<Void>>
        if (detailData?.isLiked == true) {
            EventLogger.getInstance().logEvent(currentPageName, "unlike", sourceName, buildLogParams(recording))
            detailData?.recordings?.updateLike(false)
            task = unlikeRecording(recording.id, recording.smId)
        } else {
            EventLogger.getInstance().logEvent(currentPageName, "like", sourceName, buildLogParams(recording))
            // Only the like path uploads the log buffer right away.
            LogManager.uploadLogAsync()
            detailData?.recordings?.updateLike(true)
            task = likeRecording(recording.id, recording.smId)
        }
        view?.showVoteStatus(true)
        task.compose(RxCache.passThroughTransformer()).subscribe(callback)
    }

    /**
     * Collects logging fields for the like event: ids, played seconds, list position, network type
     * and provider, play state and trend-log fields. If any step throws, the fields gathered so
     * far are returned as they are.
     */
    private fun buildLogParams(recording: RecordingBean): MutableMap<String, Any?> {
        val params = HashMap<String, Any?>()
        try {
            params["recording_id"] = recording.id
            params["song_id"] = recording.song_id
            params["duration"] = PlayerController.getInstance().playedSeconds.toLong()
            params["index"] = PlayDataManager.getCurrentMediaPosition()
            params["network"] = NetworkUtils.getNetworkType(App.INSTANCE)
            params["provider"] = NetworkUtils.getProvider(App.INSTANCE)
            params["isplay"] = if (PlayerController.getInstance().isPlaying) "playing" else "paused"
            params["container_type"] = "record"
            trendLogBean?.let { TweetTrendLogBean.CREATOR.toParams(params, it) }
            params["sm_id"] = recording.smId ?: ""
        } catch (ignored: Exception) {}
        return params
    }

    /**
     * Fetches vote info once per recording; an empty id or the same id as the last request is
     * skipped, and any error or network failure shows null vote data.
     */
    private fun loadVoteInfo(mediaItem: MediaItem?) {
        if (mediaItem == null) return
        val recordingId = mediaItem.recordingId ?: ""
        if (recordingId.isEmpty()) return
        if (recordingId == lastVoteRecordingId) return
        lastVoteRecordingId = recordingId
        val observer = apiComponent.apiService.getRecordingVoteInfo(recordingId, "")
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(object : ApiSubscriber<RecordingVoteBean>() {
                override fun onData(model: RecordingVoteBean) {
                    view?.showRecordingVote(model)
                }

                override fun showError(errorCode: Int, message: String) {
                    view?.showRecordingVote(null)
                }

                override fun onNetworkError() {
                    view?.showRecordingVote(null)
                }

                override fun onFinish() {}
            })
        addDisposable(observer.disposable)
    }

    /**
     * Fetches the viewer's status for the recording once per recording id, clearing the old status
     * first. A null item maps to an empty id, so a null item arriving first returns early because
     * the initial last id is also empty; a null item after a real one clears the status and shows
     * null. An empty owner id is sent as "0".
     */
    fun loadUserStatus(mediaItem: MediaItem?) {
        val recordingId = mediaItem?.recordingId ?: ""
        if (recordingId == lastUserStatusRecordingId) return
        lastUserStatusRecordingId = recordingId
        view?.clearUserStatus()
        if (mediaItem == null) {
            view?.showUserStatus(null)
            return
        }
        val songId = mediaItem.songId
        val ownerId = if (TextUtils.isEmpty(mediaItem.ownerId)) "0" else mediaItem.ownerId
        val observer = apiComponent.apiService.getRecordingUserStatus(mediaItem.userId, ownerId, recordingId, songId)
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(object : ApiSubscriber<PageResponse<RecordingUserStatus>>() {
                override fun onData(model: PageResponse<RecordingUserStatus>) {
                    view?.showUserStatus(model.items as List<RecordingUserStatus>)
                }

                override fun showError(errorCode: Int, message: String) {
                    view?.showUserStatus(null)
                }

                override fun onNetworkError() {
                    view?.showUserStatus(null)
                }

                override fun onFinish() {}
            })
        addDisposable(observer.disposable)
    }

    /**
     * Sends a vote with the given option for the current recording while showing progress. A
     * "popup" result style opens the gift status dialog, any other style toasts the tips if
     * present; progress is turned off on finish, on error with the server message, and on network
     * failure with a generic toast.
     */
    override fun voteRecording(option: String?) {
        if (detailData == null) return
        val recordingId = detailData?.recordingId
        if (recordingId.isNullOrEmpty()) return
        view?.setVoteProgressStatus(true)
        val observer = apiComponent.apiService.recordingVote(recordingId, "", option)
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(object : ApiSubscriber<VoteResultBean>() {
                override fun onData(model: VoteResultBean) {
                    val dataInfo = model.dataInfo
                    if (dataInfo != null) {
                        if (dataInfo.showStyle == "popup") {
                            view?.showGiftStatusDialog(dataInfo)
                        } else {
                            dataInfo.tips?.let { ToastUtils.showToast(it) }
                        }
                    }
                }

                override fun onFinish() {
                    view?.setVoteProgressStatus(false)
                }

                override fun showError(errorCode: Int, message: String) {
                    view?.setVoteProgressStatus(false)
                    ToastUtils.showToast(message)
                }

                override fun onNetworkError() {
                    view?.setVoteProgressStatus(false)
                    ToastUtils.show(R.string.tip_unknown_error)
                }
            })
        addDisposable(observer.disposable)
    }

    /**
     * With no A/B test value, background play follows the inverse of the stored close preference.
     * With a value, only "play_background_open" enables it; any other value disables it.
     */
    override fun isPlayBackgroundEnabled(): Boolean {
        val testValue = ABTestManager.getTestValue(ResourceUtils.getString(R.string.test_id_play_background_close))
        return if (TextUtils.isEmpty(testValue)) {
            !AppPreferences.playBackgroundClose
        } else {
            TextUtils.equals(testValue, "play_background_open")
        }
    }

    override fun isFromNotification(): Boolean = fromNotification

    override fun onPageShow(source: String, page: String) {}

    /**
     * Subscriber for requests whose result is not needed; every callback is empty.
     */
    class VoidCallback : ApiSubscriber<Response<Void>>() {
        override fun onData(response: Response<Void>?) {}
        override fun showError(errorCode: Int, errorMessage: String?) {}
        override fun onNetworkError() {}
        override fun onFinish() {}
    }
}
