/*
 * Sends and deletes comments for one detail item, and loads one native ad for the comment list.
 * addComment posts a CommentEvent with code 3, calls the add API, and then posts either a
 * CommentAddEvent plus a code-0 CommentEvent, or a code-1 CommentEvent with an error message;
 * deleteComment posts a CommentDeleteEvent on success. Both requests log their result in onFinish,
 * using smType, which must be set beforehand to appear in the log. loadNativeAd stores the ad
 * config that releaseAds later walks, so releaseAds does nothing until loadNativeAd has found a
 * config.
 */
package com.lorrenia.quasato.newdetail.presenter

import android.os.Parcelable
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.bean.AdConfigBean
import com.lorrenia.quasato.detail.bean.CommentBean
import com.lorrenia.quasato.detail.event.CommentAddEvent
import com.lorrenia.quasato.detail.event.CommentDeleteEvent
import com.lorrenia.quasato.detail.event.CommentEvent
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.nativead.AdLoadInterrupter
import com.lorrenia.quasato.nativead.NativeAdCallback
import com.lorrenia.quasato.nativead.NativeAdHolder
import com.lorrenia.quasato.nativead.NativeAdManager
import com.lorrenia.quasato.nativead.NativeAdPage
import com.lorrenia.quasato.newdetail.CommentSource
import com.lorrenia.quasato.newdetail.DetailDataReceiver
import com.lorrenia.quasato.newdetail.model.AddCommentRequest
import com.lorrenia.quasato.newdetail.model.UniComment
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import kotlin.jvm.internal.Ref

/**
 * The source defaults to a CommentSource built from smId and the data receiver; ListPresenter gets
 * an identity mapper, so items pass through unchanged.
 */
open class CommentPresenter(dataReceiver: DetailDataReceiver, val smId: String, source: CommentSource = CommentSource(smId, dataReceiver), val sourceName: String, val pageName: String) :
    ListPresenter<Any, CommentAdView>(source, { it }, null) {

    val httpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().api }

    val trendLog: TweetTrendLogBean? by lazy {
        // The as? cast yields null when the extra is missing or holds another Parcelable type.
        intent2.getParcelableExtra<Parcelable>("key_tweet_log_params") as? TweetTrendLogBean
    }

    // The same key is used to find the config, load the ad and remove it, so all three calls refer
    // to the same page slot.
    private val playDetailKey = NativeAdPage.PLAY_DETAIL_PAGE.key

    override fun getViewClass() = CommentAdView::class.java

    fun addComment(localModel: UniComment) {
        // On no network it returns before touching the model, so any previous errorMessage stays
        // and no event is posted.
        if (!NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext())) {
            showToastResId(R.string.no_network_toast)
            return
        }

        // The old error is cleared first, so the code-3 event posted next does not carry a stale
        // message.
        localModel.errorMessage = null
        RxBus.getDefault().post(CommentEvent(localModel, 3, null))
        addDisposable(httpClient.apiService.addComment(
            AddCommentRequest(
            localModel.smId,
            localModel.comment,
            localModel.replyUserId,
            localModel.replyId
        )
        ).compose(RxCache.passThroughTransformer())
            .subscribeWith(object : ApiSubscriber<UniComment>() {
                // The CommentAddEvent is built from local fields and posted even when the body is
                // null; the code-0 CommentEvent is posted only with a server comment, paired with
                // localModel so listeners can match the two.
                override fun onData(commentOpDataBean: UniComment?) {
                    RxBus.getDefault().post(
                        CommentAddEvent(
                            createCommentFor(
                                localModel.smId,
                                localModel.comment,
                                localModel.replyUserId,
                                localModel.replyUser?.name
                            ),
                            0
                        )
                    )
                    if (commentOpDataBean != null) {
                        RxBus.getDefault()
                            .post(CommentEvent(commentOpDataBean, 0, localModel))
                    }
                }

                override fun onFinish() {
                    // The event name is "resend"; result comes from the subscriber's mode flag,
                    // and a null smType is logged as an empty string.
                    EventLogger.getInstance().logEvent(
                        pageName, "resend", sourceName, hashMapOf<String, String>().apply {
                            if (mode) {
                                this["result"] = "success"
                            } else {
                                this["result"] = "failed"
                            }
                            this["sm_type"] = smType ?: ""
                        })
                }

                override fun showError(code: Int, message: String?) {
                    // errorMessage may be set to null here when the server sends no message, while
                    // the toast falls back to the generic network error text.
                    localModel.errorMessage = message
                    RxBus.getDefault().post(CommentEvent(localModel, 1, null))
                    showToast(message ?: ResourceUtils.getString(R.string.network_error))
                }

                override fun onNetworkError() {
                    localModel.errorMessage = ResourceUtils.getString(R.string.network_error)
                    RxBus.getDefault().post(CommentEvent(localModel, 1, null))
                    showToast(ResourceUtils.getString(R.string.network_error))
                }

            }).disposable)
    }

    // sm_type value attached to the comment event logs
    var smType: String? = null

    // This is replaced only when findAdConfig returns a config, so a failed lookup keeps the
    // previous one.
    private var adConfig: AdConfigBean? = null

    // Nothing loads when no config exists for the key or the config yields no random ad unit. The
    // current view is captured into a Ref at call time, and loading consults AdInterruptPolicy.
    fun loadNativeAd() {
        NativeAdManager.findAdConfig(playDetailKey)?.let { config ->
            adConfig = config
            adConfig?.let { adConfig ->
                adConfig.randomAdUnit?.let { adInfo ->
                    NativeAdManager.loadAd(
                        adInfo,
                        playDetailKey,
                        NativeAdManager.resolveAdType(adConfig),
                        AdLoadCallback(Ref.ObjectRef<CommentAdView?>().apply { element = view }),
                        1,
                        AdInterruptPolicy()
                    )
                }
            }
        }
    }

    fun releaseAds() {
        // Every configured unit is removed, not only the one picked at random, and a null id is
        // passed as an empty string.
        adConfig?.adUnitIds?.forEach { adInfo ->
            NativeAdManager.removeAd(adInfo.id ?: "", playDetailKey)
        }
    }

    // The view reference is cleared after the first bean is shown, so later callbacks on the same
    // instance reach no view; a load with no bean leaves the reference in place.
    class AdLoadCallback(val viewRef: Ref.ObjectRef<CommentAdView?>) : NativeAdCallback {
        override fun onLoaded(result: NativeAdHolder) {
            result.getAdBean()?.let { adBean ->
                viewRef.element?.showNativeAd(adBean)
                viewRef.element = null
            }
        }
    }

    class AdInterruptPolicy : AdLoadInterrupter {
        /**
         * This is evaluated each time it is called, so it reflects the current login state rather
         * than the state when loading started.
         */
        override fun isInterruptAdLoad(): Boolean = UserManager.isAnonymousUser()
    }

    // Unlike addComment, there is no network pre-check here. A missing network is reported
    // through onNetworkError.
    fun deleteComment(commentItemBean: UniComment) {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(emptyResultBean: EmptyResponse?) {
                // Null ids are sent in the event as empty strings; the success toast follows the
                // event.
                RxBus.getDefault().post(
                    CommentDeleteEvent(
                        commentItemBean.smId ?: "",
                        commentItemBean.commentId ?: ""
                    )
                )
                val message = ResourceUtils.getString(R.string.delete_comment_success)
                showToast(message)
            }

            override fun onFinish() {
                // This logs the "delete" event with the same result and sm_type fields as
                // addComment's log.
                EventLogger.getInstance().logEvent(pageName, "delete", sourceName, hashMapOf<String, String>().apply {
                    if (mode) {
                        this["result"] = "success"
                    } else {
                        this["result"] = "failed"
                    }
                    this["sm_type"] = smType ?: ""
                })
            }

            override fun showError(code: Int, message: String?) {
                showToastResId(R.string.failed_to_delete_recording)
            }

            override fun onNetworkError() {
                showToastResId(R.string.no_network_toast)
            }
        }
        // The subscriber's disposable is registered right after subscribing, so the presenter can
        // dispose of the request together with its other work.
        httpClient.apiService.deleteComment(commentItemBean.smId, commentItemBean.commentId)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    // Builds the list item posted after a successful add: its time is the current moment, it has
    // no likes, and its author is the current user.
    private fun createCommentFor(smId: String?, comment: String?, replyUserId: String?, replyUserName: String?) =
        CommentBean().apply {
            tweetId = smId
            commentText = comment
            // The let call is not null-safe, so replyUser is always set; with replyUserId null it
            // holds a UserModel whose userID is null and whose stageName is replyUserName.
            replyUserId.let {
                replyUser = UserModel().apply {
                    userID = it
                    stageName = replyUserName
                }
            }
            createTime = System.currentTimeMillis()
            liked = false
            likeNum = 0
            user = UserManager.getCurrentUser()
        }
}
