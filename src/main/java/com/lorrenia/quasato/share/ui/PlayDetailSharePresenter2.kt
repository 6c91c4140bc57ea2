/*
 * Builds the share-and-more panel for a single tweet on a play-detail screen and carries out each
 * panel action against the API. parseIntent reads the launch extras and either uses the tweet
 * passed in or fetches it by sm_id; buildMoreItems then fills shareParams, shareItems and
 * moreModels, and these are handed to the view in one showShareItems call. Each action override
 * delegates to a private send method. That method guards on tweetBean, builds a log map from
 * getLogParams plus the trend-log params, and subscribes an ApiSubscriber whose disposable is
 * registered with addDisposable. On success it logs a result, shows a toast and usually dismisses
 * the panel. The tweetBean held here is the shared state that the actions read and update in
 * place.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.quasato.share.ShareHelper2
import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.quasato.share.ui.PlayDetailSharePresenter.PlayDetailDialogDismissEvent
import com.lorrenia.framework.base.SMBaseActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.album.AlbumCoverOption
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.detail.bean.StickyBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.StringFlagPair
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.reported.ReportHelper
import com.lorrenia.quasato.share.ShareChannelHelper
import com.lorrenia.quasato.share.ShareParamsFactory
import com.lorrenia.quasato.share.ShareTracker
import com.lorrenia.quasato.share.model.PlayDetailMoreModel
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.tweet.action.TweetActions
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.util.ProfileNavigator
import io.reactivex.functions.Consumer

/**
 * Presenter whose menu contents are fixed once, when the tweet becomes available. Later actions
 * change tweetBean flags such as isTop, isPublic, isFavored and commentStatus, but they do not
 * rebuild moreModels. Most actions close the panel on success.
 */
class PlayDetailSharePresenter2 : SharePanelPresenter() {

    /**
     * The tweet the panel acts on. It stays null until it arrives from the intent or from
     * loadTweet, and every action returns early while it is null.
     */
    private var tweetBean: TweetBean? = null

    /**
     * Set by buildMoreItems to the tweet type, with a repost's inner type appended: "repost"
     * wrapping "video" gives "repostvideo".
     */
    private var tweetType: String? = null
    private var tweetTrendLog: TweetTrendLogBean? = null
    /**
     * Id used to fetch the tweet when none was passed in the intent.
     */
    private var smId: String? = null
    private var isVipPromotion = false
    private val api: QuasatoApiClient = QuasaToApplication.getApplicationComponent().api()
    private var shareParams: ShareParams? = null
    private var shareItems: List<ShareItemModel>? = null
    /**
     * Page name passed as the first argument of every EventLogger.log call, except the unfavorite
     * ones.
     */
    private var pageSource: String = "function_panel"
    /**
     * Read from the "isShowMore" extra; it defaults to true when the extra is absent.
     */
    private var showMore = true

    /**
     * Ordered entries of the "more" row. Items are only ever appended, or inserted by
     * loadStickyState, and never cleared, so calling buildMoreItems a second time would duplicate
     * them.
     */
    private val moreModels = arrayListOf<PlayDetailMoreModel>()

    init {
        // Closes the panel whenever a dismiss event is posted on RxBus. The subscription is
        // registered through addDisposable, so it follows the presenter's disposable lifecycle.
        addDisposable(RxBus.getDefault().toObservable(PlayDetailDialogDismissEvent::class.java).subscribe(Consumer { view?.dismissPanel() }))
    }

    override fun parseIntent(intent: Intent?) {
        // The superclass parses first, then this override reads its own extras. A null intent or
        // missing extras fall back to false for isVipPromotion, true for showMore, and null for
        // the rest.
        super.parseIntent(intent)
        isVipPromotion = intent?.extras?.getBoolean("isVipPromotion", false) ?: false
        showMore = intent?.extras?.getBoolean("isShowMore", true) ?: true
        smId = intent?.extras?.getString("sm_id")
        tweetTrendLog = intent?.extras?.getParcelable("key_tweet_log_params")
        tweetBean = intent?.extras?.getParcelable("tweet_bean")
        // Without a tweet in the extras, the panel waits for a network fetch. With one, the items
        // are built and shown right away, and the passed bean is used as is, without unwrapping
        // any repost.
        if (tweetBean == null) {
            loadTweet()
        } else {
            buildMoreItems()
            view?.showShareItems(shareItems, moreModels)
        }
    }

    override fun getShareParams(): ShareParams? = shareParams

    override fun isShowMore(): Boolean = showMore

    override fun getBean(): TweetBean? = tweetBean

    override fun getTrendLog(): TweetTrendLogBean? = tweetTrendLog

    override fun isVipPromotion(): Boolean = isVipPromotion

    /**
     * Fetches the tweet by smId and then builds and shows the panel. Both failure paths only hide
     * the loading state and show the network toast, so the panel stays open with no items.
     */
    private fun loadTweet() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<TweetContainerBean>() {
            override fun onData(model: TweetContainerBean) {
                view?.hideLoading()
                // For a repost the inner tweet is used, so the panel acts on the reposted content.
                // When the container has no repost, the outer tweet is kept. If both are null,
                // buildMoreItems adds nothing and the view still receives the call.
                tweetBean = model.tweetBean?.repost ?: model.tweetBean
                buildMoreItems()
                view?.showShareItems(shareItems, moreModels)
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                view?.hideLoading()
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onNetworkError() {
                view?.hideLoading()
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            // The toast and the hiding of the loading state are handled in each callback, so there
            // is nothing left to do here.
            override fun onFinish() {
            }
        }

        api.apiService.getTweet(smId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)

        // The subscription is registered so that it is disposed together with the presenter.
        addDisposable(subscriber.disposable)
    }

    /**
     * Chooses share channels and "more" actions from the tweet type. Only "video" and "record"
     * produce items. Any other type dismisses the panel. A null tweet leaves every field unset.
     */
    private fun buildMoreItems() {

        tweetType = if (tweetBean?.tweetType == "repost") "repost" + tweetBean?.repost?.tweetType else tweetBean?.tweetType
        val bean = tweetBean
        if (bean != null) {
            when (bean.tweetType) {
                "video" -> {
                    // For video, the share params come from the tweet itself. The channels are
                    // built as media, and marked private when the tweet is not public.
                    shareParams = ShareParamsFactory.create(bean)
                    shareItems = ShareChannelHelper.buildShareChannels(
                        isMedia = true,
                        isPrivate = !bean.isPublic
                    )
                    ShareParamsFactory.loadLink(bean.tweetId ?: "", bean.tweetType, bean.user?.stageName)
                    // The order of the appends is the order shown in the panel: repost, chat, copy
                    // link, download, then the owner or viewer entries.
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.repost), R.drawable.share_rectangle_repost_selector, 15)
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.Chat), R.drawable.share_rectangle_friend_selector, 17)
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.copy_link), R.drawable.share_rectangle_copy_link_selector, 16)
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.download), R.drawable.share_rectangle_dowanload_selector, 12)
                    addPrivacyItems(tweetBean?.userId == UserManager.getCurrentUserId())
                }
                "record" -> {
                    // A record tweet without a recoding object, or whose recording is null, leaves
                    // shareItems unset and adds no menu entries. shareParams is still assigned
                    // when only the recording is missing.
                    val recoding = bean.recoding
                    if (recoding != null) {
                        val isText = tweetBean?.tweetType == "text"
                        shareParams = ShareHelper2.buildRecordingShareParams(recoding)
                        ShareHelper2.loadShareInfo(recoding.recording.id)
                        val recording = recoding.recording
                        if (recording != null) {
                            // media_type decides the channel flags. "hook" counts as video and
                            // "audio_freestyle" as audio, while a type in neither list sets both
                            // flags to false.
                            val video = listOf("video_native", "hook", "video_collab_invite", "video_collab_join", "video_freestyle").contains(recording.media_type)
                            val audioRecording = listOf("audio", "audio_collab_invite", "audio_collab_join", "audio_freestyle").contains(recording.media_type)
                            shareItems = ShareChannelHelper.buildShareChannels(video, isText, !recording.is_public, true, audioRecording)
                            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.repost), R.drawable.share_rectangle_repost_selector, 15)
                            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.Chat), R.drawable.share_rectangle_friend_selector, 17)
                            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.copy_link), R.drawable.share_rectangle_copy_link_selector, 16)
                            // Record tweets get addOwnerItems, which adds cover and comment
                            // controls, in place of the video branch's addPrivacyItems and its
                            // download entry.
                            addOwnerItems(tweetBean?.userId == UserManager.getCurrentUserId())
                        }
                    }
                }
                else -> {
                    view?.dismissPanel()
                }
            }
        }
    }


    /**
     * Appends the owner or viewer entries for a video tweet. A null isPublic on the tweet is
     * treated as private. The set-public and set-private entries appear only when the current
     * user's own isPublic is true. Example: an owner's public tweet, for a public user, gets set
     * private, then pin or unpin, then delete.
     */
    private fun addPrivacyItems(isMine: Boolean) {
        if (isMine) {
            if (tweetBean?.isPublic != true) {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_public), R.drawable.share_play_detail_public_selector, 10)
                }
                moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9)
            } else {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_private), R.drawable.share_play_detail_private_selector, 11)
                }
                // Pinning is offered only on public tweets. A null isTop counts as not pinned.
                addTopItem(tweetBean?.isTop ?: false)
                moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9)
            }
        } else {
            // Viewers who are not the author get report and then not-interested, in that order.
            // addOwnerItems uses the opposite order.
            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.play_detail_report), R.drawable.share_play_detail_report_selector, 2)
            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.unwant_share), R.drawable.share_play_detail_unlike_selector, 3)
        }
    }


    /**
     * Appends the owner or viewer entries for a record tweet. For a public tweet the owner order
     * is pin, privacy, comment toggle, edit cover, then delete. The pin entry comes from
     * addTopItem when tweetBean is set; otherwise loadStickyState inserts it later.
     */
    private fun addOwnerItems(isMine: Boolean) {
        if (isMine) {
            if (tweetBean?.isPublic != true) {
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_public), R.drawable.share_play_detail_public_selector, 10)
                }
                moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_edit_conver), R.drawable.share_play_detail_change_photo_selector, 6)
                moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9)
            } else {
                if (tweetBean != null) {
                    addTopItem(tweetBean?.isTop ?: false)
                } else {
                    loadStickyState(null)
                }
                if (UserManager.getCurrentUser()?.isPublic == true) {
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_set_private), R.drawable.share_play_detail_private_selector, 11)
                }
                // commentStatus 1 is the value sendOpenComment sets and 2 is the value
                // sendCloseComment sets. Status 1 therefore offers closing, and any other value,
                // including null, offers opening.
                if (tweetBean != null && tweetBean?.commentStatus == 1) {
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_close_comment), R.drawable.share_play_detail_ban_comment_selector, 8)
                } else {
                    moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_open_comment), R.drawable.share_play_detail_comment_selector, 7)
                }
                moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_edit_conver), R.drawable.share_play_detail_change_photo_selector, 6)
                moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.delete), R.drawable.share_play_detail_delete_selector, 9)
            }
        } else {
            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.share_unwant_interested), R.drawable.share_play_detail_unlike_selector, 3)
            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.play_detail_report), R.drawable.share_play_detail_report_selector, 2)
        }
    }

    /**
     * Appends the unpin entry when isTop is exactly true. Both false and null offer pin.
     */
    private fun addTopItem(isTop: Boolean?) {
        if (isTop == true) {
            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.cancel_top_share), R.drawable.share_play_detail_pined_selector, 5)
        } else {
            moreModels += PlayDetailMoreModel(ResourceUtils.getString(R.string.top_share), R.drawable.share_play_detail_pin_selector, 4)
        }
    }

    override fun detachView(retainInstance: Boolean) {
        // The share-window log call is made before the superclass detaches the view.
        ShareTracker.logShowShareWindow()
        super.detachView(retainInstance)
    }

    /**
     * Asks the server for the pin state and inserts the matching entry, then shows the panel again
     * with the updated list. The request is subscribed without a loading indicator, and all
     * failures are silently ignored.
     */
    private fun loadStickyState(smId: String?) {
        val subscriber = object : ApiSubscriber<StickyBean>() {
            override fun onData(model: StickyBean) {
                // the pin entry goes at a fixed position in the owner menu
                if (model.sticky == true) {
                    // add(3, ...) throws IndexOutOfBoundsException if the list has fewer than
                    // three entries when the response arrives.
                    moreModels.add(3, PlayDetailMoreModel(ResourceUtils.getString(R.string.cancel_top_share), R.drawable.share_play_detail_pined_selector, 5))
                } else {
                    moreModels.add(3, PlayDetailMoreModel(ResourceUtils.getString(R.string.top_share), R.drawable.share_play_detail_pin_selector, 4))
                }
                view?.showShareItems(shareItems, moreModels)
            }

            override fun showError(errorCode: Int, errorMessage: String) {

            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
            }
        }

        api.fetchTweetSticky(smId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }


    override fun pin() {
        sendPin()
    }

    /**
     * Pins the tweet. It returns silently when there is no tweet id, and with a toast when
     * offline. isTop is set only after the server succeeds, and a StringFlagPair(tweetId, true) is
     * posted on RxBus so other screens can update their state.
     */
    private fun sendPin() {
        if (!checkNetwork()) return

        val tweetId = tweetBean?.tweetId ?: return
        val map = getLogParams()

        // Adds the trend-log fields to the same map the callbacks later add "result" to, so the
        // success and failure events carry identical context.
        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "pin", StateManager.getInstance().currentPageName, map)
                tweetBean?.isTop = true
                showToast(ResourceUtils.getString(R.string.play_detail_pin_tip_default))
                RxBus.getDefault().post(StringFlagPair(tweetId, true))
                view?.dismissPanel()
            }

            override fun showError(errorCode: Int, errorMessage: String) {
                showToast(ResourceUtils.getString(R.string.play_detail_pin_fail_tip))
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "pin", StateManager.getInstance().currentPageName, map)
            }

            // A network error shows only the toast and logs no event, unlike showError.
            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }

        TweetActions.pinTweet(tweetId)
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    override fun unpin() {
        sendUnpin()
    }

    /**
     * Mirror of sendPin. On success it clears isTop and posts StringFlagPair(tweetId, false).
     */
    private fun sendUnpin() {
        if (!checkNetwork()) return
        val tweetId = tweetBean?.tweetId ?: return
        val map = getLogParams()

        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "unpin", StateManager.getInstance().currentPageName, map)
                tweetBean?.isTop = false
                showToast(ResourceUtils.getString(R.string.play_detail_unpin_tip_new))
                RxBus.getDefault().post(StringFlagPair(tweetId, false))
                view?.dismissPanel()
            }

            override fun showError(errorCode: Int, errorMessage: String) {
                showToast(ResourceUtils.getString(R.string.play_detail_unpin_fail_tip))
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "unpin", StateManager.getInstance().currentPageName, map)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }

        TweetActions.unpinTweet(tweetId)
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    override fun closeComment() {
        sendCloseComment()
    }

    /**
     * Closes comments optimistically. commentStatus is set to 2 before the request is sent and set
     * back to 1 if the server or the network fails. The panel is dismissed only on success.
     */
    private fun sendCloseComment() {
        if (!checkNetwork()) return
        val tweetId = tweetBean?.tweetId ?: return
        val map = getLogParams()

        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        // The update runs before the call, so anything reading the bean while the request is in
        // flight already sees comments as closed.
        tweetBean?.commentStatus = 2
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "close_comment", StateManager.getInstance().currentPageName, map)
                showToast(ResourceUtils.getString(R.string.turn_off_commenting))
                view?.dismissPanel()
            }

            override fun showError(errorCode: Int, errorMessage: String) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "close_comment", StateManager.getInstance().currentPageName, map)
                tweetBean?.commentStatus = 1
                showToast(ResourceUtils.getString(R.string.play_detail_close_comment_error_tip))
            }

            override fun onNetworkError() {
                tweetBean?.commentStatus = 1
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }

        TweetActions.disableComments(tweetId)
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    override fun openComment() {
        sendOpenComment()
    }

    /**
     * Reverse of sendCloseComment. commentStatus is set to 1 up front, and both failure callbacks
     * set it back to 2.
     */
    private fun sendOpenComment() {
        if (!checkNetwork()) return
        val tweetId = tweetBean?.tweetId ?: return
        val map = getLogParams()

        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        tweetBean?.commentStatus = 1
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "open_comment", StateManager.getInstance().currentPageName, map)
                showToast(ResourceUtils.getString(R.string.turn_on_commenting))
                view?.dismissPanel()
            }

            override fun showError(errorCode: Int, errorMessage: String) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "open_comment", StateManager.getInstance().currentPageName, map)
                tweetBean?.commentStatus = 2
                showToast(ResourceUtils.getString(R.string.play_detail_open_comment_error_tip))
            }

            override fun onNetworkError() {
                tweetBean?.commentStatus = 2
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }

        TweetActions.enableTweetComments(tweetId)
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    override fun setPrivate() {
        sendSetPrivate()
    }

    /**
     * Makes the tweet private. The network is checked first, and isPublic changes only after the
     * server succeeds. A null tweetId is sent as "0".
     */
    private fun sendSetPrivate() {
        if (!checkNetwork() || tweetBean == null) return

        val map = getLogParams()
        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)

        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse?) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "private", StateManager.getInstance().currentPageName, map)
                tweetBean?.isPublic = false
                showToast(ResourceUtils.getString(R.string.play_detail_set_private_tip))
                view?.dismissPanel()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "private", StateManager.getInstance().currentPageName, map)
                showToast(ResourceUtils.getString(R.string.play_detail_set_private_fail_tip))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }

        TweetActions.setTweetPrivate(tweetBean?.tweetId ?: "0")
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    override fun setPublic() {
        sendSetPublic()
    }

    /**
     * Makes the tweet public without the network pre-check the other toggles use. On success
     * isPublic becomes true; both failure paths write isPublic = false whatever its earlier value
     * was.
     */
    private fun sendSetPublic() {
        if (tweetBean == null) return

        val map = getLogParams()
        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse?) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "public", StateManager.getInstance().currentPageName, map)
                tweetBean?.isPublic = true
                showToast(ResourceUtils.getString(R.string.play_detail_set_public_tip))
                view?.dismissPanel()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "public", StateManager.getInstance().currentPageName, map)
                tweetBean?.isPublic = false
                showToast(ResourceUtils.getString(R.string.play_detail_set_public_fail_tip))
            }

            override fun onNetworkError() {
                tweetBean?.isPublic = false
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }

            override fun onFinish() {
            }
        }
        TweetActions.setTweetPublic(tweetBean?.tweetId ?: "0")
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    override fun delete() {
        sendDelete()
    }

    /**
     * Asks for storage write permission through RxPermissions against the current activity and
     * passes the result to PermissionGrantedListener. When no activity is current, nothing
     * happens.
     */
    override fun download() {
        StateManager.getInstance().currentActivity?.let {
            // The map is built before the request so that the download callbacks can add "result"
            // to it later.
            val map = getLogParams()
            TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
            addDisposable(RxPermissions(it).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(PermissionGrantedListener(map)))
        }
    }

    /**
     * The success toast is shown in onFinish once mode is true (onData has returned); each failure
     * callback shows its own toast. On success the view's showError() is called before the panel
     * is dismissed.
     */
    private fun sendDelete() {
        // Returns silently when the tweet has no id. The network is not checked first.
        val tweetId = tweetBean?.tweetId ?: return
        val map = getLogParams()

        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "delete", StateManager.getInstance().currentPageName, map)
            }

            // Success feedback lives here, not in onData, so the map is logged before the panel
            // goes away.
            override fun onFinish() {
                if (mode) {
                    showToast(ResourceUtils.getString(R.string.comment_delete_success_default))
                    view?.showError()
                    view?.dismissPanel()
                }
            }

            override fun showError(errorCode: Int, errorMessage: String) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "delete", StateManager.getInstance().currentPageName, map)
                showToast(ResourceUtils.getString(R.string.failed_to_delete_recording))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_toast))
            }
        }

        TweetActions.deleteTweet(tweetId)
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    /**
     * Opens the album cover editor for the tweet's recording and closes the panel. Tweets without
     * a recording do nothing and log nothing. The log bean uses the recording id of whatever media
     * is currently playing, which may be null.
     */
    override fun changeCover() {
        val recording = tweetBean?.recoding?.recording ?: return
        val map = getLogParams()
        TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        EventLogger.getInstance().log(pageSource, "change_cover", StateManager.getInstance().currentPageName, map)
        val logBean = LogRecordBean(StateManager.getInstance().currentSource, PlayDataManager.getCurrentMedia()?.getRecordingId(), -1)

        ProfileNavigator.openAlbumAdd(StateManager.getInstance().currentActivity, AlbumCoverOption(recording, logBean))
        view?.dismissPanel()
    }

    /**
     * The report dialog is started before the log map is completed. container_type and the trend
     * fields are added only to the logged event.
     */
    override fun report(context: Context) {
        val map = getLogParams()
        showReportDialog(context)
        map["container_type"] = tweetBean?.tweetType
        tweetTrendLog?.let { TweetTrendLogBean.CREATOR.toParams(map, it) }
        EventLogger.getInstance().log(pageSource, "report", StateManager.getInstance().currentPageName, map)
    }

    private fun showReportDialog(context: Context) {
        tweetBean?.let {
            // A grade that is missing or not numeric is passed as 0. For example "3" gives 3 and
            // "abc" gives 0. A missing tweetId is passed as an empty string.
            ReportHelper.startReportBasic(context, 9, it.tweetId ?: "", it.grade?.toIntOrNull() ?: 0)
            view?.dismissPanel()
        }
    }

    override fun favorite(context: Context, isFavorite: Boolean) {
        sendFavorite(context, isFavorite)
    }

    /**
     * isFavorite describes the current state: true sends unfavorite, false sends favorite. In both
     * branches the context is cast to LogParamsInterface for its page or source name, so the
     * caller's context must implement it.
     */
    private fun sendFavorite(context: Context?, isFavorite: Boolean) {
        val tweetId = tweetBean?.tweetId ?: return
        val map = getLogParams()
        map["adult_content"] = BaseUserModel.CREATOR.getAdultContentLogType(tweetBean?.grade)

        if (isFavorite) {
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse?) {
                    showToastResId(R.string.un_favorite_success)
                    tweetBean?.isFavored = false
                    map["result"] = "success"
                    EventLogger.getInstance().log((context as LogParamsInterface).getPageName(), "unfavorite", context.getSourceName(), map)
                    view?.dismissPanel()
                }

                override fun showError(errorCode: Int, errorMessage: String) {
                    // For these two server codes the server's own message is shown. Any other code
                    // gets the generic failure string.
                    if (errorCode == 201004 || errorCode == 201003) {
                        showToast(errorMessage)
                    } else {
                        showToastResId(R.string.un_favorite_failed)
                    }
                    map["result"] = "failed"
                    EventLogger.getInstance().log((context as LogParamsInterface).getPageName(), "unfavorite", context.getSourceName(), map)
                }

                override fun onNetworkError() {
                    showToastResId(R.string.network_error_toast)
                }

                override fun onFinish() {
                }
            }

            TweetActions.unfavoriteTweet(tweetId)
                    .subscribe(subscriber)

            addDisposable(subscriber.disposable)
        } else {
            val subscriber = object : ApiSubscriber<EmptyResponse>() {
                override fun onData(model: EmptyResponse?) {
                    showToastResId(R.string.favorite_success)
                    tweetBean?.isFavored = true
                    map["result"] = "success"
                    // The favorite event is logged with pageSource and the context's source name.
                    // The unfavorite branch logs with the context's page name instead.
                    EventLogger.getInstance().log(pageSource, "favorite", (context as LogParamsInterface).getSourceName(), map)
                    view?.dismissPanel()
                }

                override fun showError(errorCode: Int, errorMessage: String) {
                    if (errorCode == 201004 || errorCode == 201003) {
                        showToast(errorMessage)
                    } else {
                        showToastResId(R.string.favorite_failed)
                    }
                    map["result"] = "failed"
                    EventLogger.getInstance().log(pageSource, "favorite", (context as LogParamsInterface).getSourceName(), map)
                }

                override fun onNetworkError() {
                    showToastResId(R.string.network_error_toast)
                }

                override fun onFinish() {
                }
            }

            TweetActions.favoriteTweet(tweetId)
                    .subscribe(subscriber)

            addDisposable(subscriber.disposable)
        }
    }

    override fun markUnwanted() {
        sendUnwanted(tweetTrendLog)
    }

    /**
     * The parameter shadows the field of the same name, so the trend log passed in by markUnwanted
     * is the one merged into the map, and only when it is non-null.
     */
    private fun sendUnwanted(tweetTrendLog: TweetTrendLogBean?) {
        val tweetId = tweetBean?.tweetId ?: return
        val map = getLogParams()
        map["adult_content"] = BaseUserModel.CREATOR.getAdultContentLogType(tweetBean?.grade)
        map["container_type"] = tweetBean?.tweetType
        if (tweetTrendLog != null) {
            TweetTrendLogBean.CREATOR.toParams(map, tweetTrendLog)
        }
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(model: EmptyResponse?) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "unwanted", StateManager.getInstance().currentPageName, map)
                view?.dismissPanel()
                // On success the panel is dismissed first, then the view's showError is called,
                // then the toast is shown.
                view?.showError()
                showToast(ResourceUtils.getString(R.string.trend_close_recording_tips))
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "unwanted", StateManager.getInstance().currentPageName, map)
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error_toast)
            }

            // When the tweet is adult and the current user is adult, user info is refreshed in the
            // background and its errors are dropped.
            override fun onFinish() {
                tweetBean?.let {
                    if (it.isAdult && UserManager.getCurrentUser()?.isAdult() == true) {
                        UserManager.refreshUserInfo().subscribeIgnoringErrors()
                    }
                }
            }
        }
        // The grade is sent as an int and falls back to 0, following the same parsing as in
        // showReportDialog.
        TweetActions.dislikeTweet(tweetId, tweetBean?.grade?.toIntOrNull() ?: 0)
                .subscribe(subscriber)

        addDisposable(subscriber.disposable)
    }

    /**
     * Returns false and shows the no-network toast when offline. The caller should then return
     * without sending anything.
     */
    private fun checkNetwork(): Boolean {
        return if (NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext())) {
            true
        } else {
            showToastResId(R.string.no_network_toast)
            false
        }
    }

    /**
     * Returns a fresh mutable map on each call, so concurrent actions never share one. With no
     * tweet, the values are sm_type "sm", sm_id "-1" and recording_id "".
     */
    override fun getLogParams(): MutableMap<String, Any?> {
        return mutableMapOf(
                "sm_type" to (getBean()?.tweetType ?: "sm"),
                "sm_id" to (getBean()?.tweetId ?: "-1"),
                "recording_id" to (getBean()?.recoding?.recording?.id ?: ""))
    }


    /**
     * Receives the storage permission result and, when it is granted, opens a download dialog for
     * an image or video tweet. A denial, a null tweet, or any other tweet type does nothing. The
     * map is shared with both download callbacks so they can log the outcome.
     */
    inner class PermissionGrantedListener(private val map: MutableMap<String, Any?>) : Consumer<Boolean> {

        override fun accept(granted: Boolean) {
            onPermissionGranted(granted)
        }

        fun onPermissionGranted(granted: Boolean) {
            if (granted) {
                var bean = tweetBean
                if (bean != null) {
                    // The check matches a tweet whose own type or whose repost's type is image.
                    // Example: type "repost" wrapping an "image" tweet, so bean becomes the inner
                    // tweet and its image urls become the download list; entries whose url is null
                    // are skipped.
                    if (bean.tweetType == "image" || bean.repost?.tweetType == "image") {
                        bean = if (bean.tweetType == "repost") bean.repost else bean
                        val uids = bean?.images?.mapNotNull { it.url } ?: listOf()
                        val videoDialog = ShareDownloadDialog.create(bean?.tweetId, bean?.user?.stageName, uids, ImageDownloadCallback(), true, TweetTrendLogBean(tweetTrendLog?.data_source, "-1", bean?.grade, bean?.rInfo, null), null, StateManager.getInstance().currentSource)
                        videoDialog?.let {
                            // The image dialog is shown on the current activity's fragment
                            // manager. This cast requires the current activity to be an
                            // SMBaseActivity.
                            it.showAllowingStateLoss((StateManager.getInstance().currentActivity as SMBaseActivity).supportFragmentManager, ShareDownloadDialog::class.java.simpleName)
                        }
                    } else if (bean.tweetType == "video" || bean.repost?.tweetType == "video") {
                        val sharedLink = ShareParamsFactory.buildShareLink(bean.tweetId)
                        val target = if (bean.tweetType == "repost") bean.repost else bean
                        // A non-empty shared link is the single item in the download list.
                        // Otherwise the list holds the target's video media urls, and null urls
                        // are dropped.
                        val uids = if (sharedLink.isNullOrEmpty()) (target?.getVideos()?.mapNotNull { it.getMediaUrl() } ?: listOf())
                        else listOf(sharedLink)
                        // The video dialog is attached to the panel fragment's child fragment
                        // manager. If the panel fragment is gone, no dialog is shown.
                        val fragmentManager: FragmentManager = view?.getPanelFragment()?.childFragmentManager ?: return
                        val videoDialog = ShareDownloadDialog.create(target?.tweetId, target?.user?.stageName, uids,
                                VideoDownloadCallback(target, uids, bean), true, TweetTrendLogBean(tweetTrendLog?.data_source, "-1", bean.grade, bean.rInfo, null), null, StateManager.getInstance().currentSource)
                        videoDialog?.let {
                            it.showAllowingStateLoss(fragmentManager, ShareDownloadDialog::class.java.simpleName)
                        }
                    }
                }
            }
        }

        /**
         * Logs the download result with the outer map and shows a toast. VideoDownloadCallback
         * behaves the same way.
         */
        inner class ImageDownloadCallback : ShareDownloadDialog.DownloadCallback {
            override fun onSuccess(files: List<String>) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "download", StateManager.getInstance().currentPageName, map)
                showToastResId(R.string.download_success)
            }

            override fun onError(errorMessage: String) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "download", StateManager.getInstance().currentPageName, map)
                showToastResId(R.string.download_failed_and_later)
            }
        }

        /**
         * The constructor arguments are kept as properties; these two callbacks do not read them.
         */
        inner class VideoDownloadCallback(val repost: TweetBean?, val list: List<String>, val tweet: TweetBean?) : ShareDownloadDialog.DownloadCallback {
            override fun onSuccess(files: List<String>) {
                map["result"] = "success"
                EventLogger.getInstance().log(pageSource, "download", StateManager.getInstance().currentPageName, map)
                showToastResId(R.string.download_success)
            }

            override fun onError(errorMessage: String) {
                map["result"] = "failed"
                EventLogger.getInstance().log(pageSource, "download", StateManager.getInstance().currentPageName, map)
                showToastResId(R.string.download_failed_and_later)
            }
        }
    }


    /**
     * Event type that can be posted on RxBus; isDismiss defaults to false.
     */
    data class PlayDetailDialogDismissEvent(val isDismiss: Boolean = false)

}
