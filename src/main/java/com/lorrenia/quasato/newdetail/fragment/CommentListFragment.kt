/*
 * Shows the comment list for one item, identified by the "sm_id" argument, holding comment rows,
 * title rows and a native ad in the same adapter item list. newInstance fills the arguments
 * bundle, which later supplies the item id, media type, grade and public flag; setParams supplies
 * logging params, which copyParams copies fresh on each read. Loading waits until the view exists
 * and a "user_id" argument is present, so onViewCreated and setUserId both call loadData, and
 * whichever comes last starts the refresh. CommentEvent and NativeAdEvent arrive over RxBus and
 * edit adapter.items directly, while row actions go through listener, which logs, reports,
 * deletes, likes or opens a reply input after login.
 */
package com.lorrenia.quasato.newdetail.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavarex.lego.c_2
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.comment.bean.CommentTitleBean
import com.lorrenia.quasato.detail.event.CommentEvent
import com.lorrenia.quasato.detail.ui.comment.CommentInputFragment
import com.lorrenia.quasato.event.NativeAdEvent
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.newdetail.CommentView
import com.lorrenia.quasato.newdetail.comment.CommentActionPresenter
import com.lorrenia.quasato.newdetail.adapter.CommentActions
import com.lorrenia.quasato.newdetail.adapter.CommentAdDelegate
import com.lorrenia.quasato.newdetail.adapter.CommentItemDelegate
import com.lorrenia.quasato.newdetail.adapter.CommentTitleDelegate
import com.lorrenia.quasato.newdetail.model.UniComment
import com.lorrenia.quasato.newdetail.presenter.CommentAdView
import com.lorrenia.quasato.newdetail.presenter.CommentPresenter
import com.lorrenia.quasato.reported.ReportHelper
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommentListFragment : BaseListFragment<Any, CommentAdView, CommentPresenter>(), CommentView, CommentAdView {

    /**
     * Becomes true in onViewCreated; until then loadData returns early, because setUserId may run
     * before the view exists.
     */
    private var viewCreated = false
    private var params: Map<String, Any?>? = null

    /**
     * Holds an ad that could not be placed yet, either because the list was empty or because
     * showItems is about to replace the list; insertAd clears it once an ad is found or placed.
     */
    private var pendingAd: NativeAdBean? = null

    override fun createPresenter(): CommentPresenter {
        // A missing sm_id, source or pageName becomes "". smType is the toString of params'
        // "sm_type", so a missing key gives the text "null", and params set after this runs do not
        // change it.
        return CommentPresenter(this, getSmIdValue() ?: "", sourceName = source ?: "", pageName = pageName ?: "").apply {
            setIntent(Intent().apply { putExtras(arguments) })
            smType = copyParams["sm_type"].toString()
        }
    }

    fun setParams(b: Map<String, Any?>?) {
        this.params = b
    }

    override fun createAdapter(): c_2 = c_2().apply {
        // The listener defined below is handed to CommentItemDelegate, which is how comment row
        // actions reach this fragment.
        a(CommentItemDelegate(listener))
        a(CommentAdDelegate())
        a(CommentTitleDelegate())
    }

    /**
     * While the list is still empty the ad is parked in pendingAd, and showItems inserts it after
     * the first items arrive.
     */
    override fun showNativeAd(nativeAd: NativeAdBean?) {
        nativeAd ?: return
        if (!CollectionUtils.isEmpty(adapter.items)) {
            insertAd(nativeAd, adapter.items)
        } else {
            pendingAd = nativeAd
        }
    }

    /**
     * Keeps a single ad: if the list already holds any NativeAdBean, the new one is dropped. For
     * [primary title, c1, c2, title, c3] the ad lands at index 1; with no primary title it goes to
     * index 0.
     */
    private fun insertAd(nativeAd: NativeAdBean, items: MutableList<Any>) {
        if (this.findAd(items) != null) {
            pendingAd = null
            return
        }
        // the ad goes right after the last primary title
        var index = 0
        items.forEachIndexed { i, it ->
            if (it is CommentTitleBean && it.isPrimarykey) {
                index = i + 1
            }
        }
        // i + 1 can be at most items.size, so this clamp only guards the add call.
        if (index > items.size) {
            index = items.size
        }
        items.add(index, nativeAd)
        adapter.notifyItemInserted(index)
        pendingAd = null
        // This runs only when the ad went to the top. The list scrolls back to 0 only if position
        // 0 reports as fully visible, so a user who has scrolled further down keeps their place.
        if (index == 0) {
            recyclerView.layoutManager?.takeIf {
                it is LinearLayoutManager
            }?.let {
                val lm = it as LinearLayoutManager
                val firstCompletelyVisivleIndex = lm.findFirstCompletelyVisibleItemPosition()
                if (firstCompletelyVisivleIndex == 0) {
                    lm.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * The existing ad is remembered before super.showItems changes the list, then placed again.
     * When appending, the ad is still in the list, so insertAd only finds it and clears pendingAd.
     */
    override fun showItems(items: List<Any>, append: Boolean) {
        this.findAd(adapter.items)?.let { ad ->
            pendingAd = ad
        }
        super.showItems(items, append)
        pendingAd?.let {
            insertAd(it, adapter.items)
        }
    }

    /**
     * Returns the first NativeAdBean in list order, or null.
     */
    private fun findAd(items: MutableList<Any>): NativeAdBean? {
        items.forEach { item ->
            if (item is NativeAdBean)
                return item
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscribeEvents()
    }

    /**
     * An ad is requested on every show. Repeated results are absorbed by the existing-ad check in
     * insertAd.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            presenter.loadNativeAd()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh and nested scrolling are both off here, matching isRefreshEnabled below.
        refreshLayout.isNestedScrollingEnabled = false
        refreshLayout.isEnabled = false
        viewCreated = true
        loadData()
    }

    private fun loadData() {
        if (!viewCreated)
            return
        // With no user_id yet, nothing loads; setUserId calls this again later.
        if (this.arguments?.getString("user_id") == null) {
            return
        }
        // For non-public content viewed by someone other than user_id (current "a", user_id "b"),
        // only the loading state is shown and no refresh runs.
        if (this.arguments?.getBoolean("is_public") != true
            && UserManager.getCurrentUserId() != arguments?.getString("user_id")
        ) {
            showLoading()
            return
        }
        refresh()
    }

    private fun subscribeEvents() {
        // Subscribed from onCreate, so this happens once per fragment instance, before the view
        // exists.
        addDisposable(
            RxBus.getInstance().toObservable(CommentEvent::class.java)
                .observeOn(Schedulers.io())
                .map {

                    // prepare fills tempContent off the main thread, before the UI handler below
                    // uses the event.
                    it.apply { prepare(it) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event.comment.smId == this.getSmIdValue()) {
                        // Type 0 copies the new data into the old object already in the list and
                        // refreshes that row. Types 1 and 3 refresh the row of event.comment
                        // itself. Type 2 prepends the comment.
                        if (event.type == 0) {
                            event.oldComment?.copyFrom(event.comment)
                            adapter.notifyItemChanged(adapter.items.indexOf(event.oldComment))
                        } else if (event.type == 1) {
                            adapter.notifyItemChanged(adapter.items.indexOf(event.comment))
                        } else if (event.type == 2) {
                            // The new comment goes to index 0, ahead of any title row or ad.
                            adapter.items.add(0, event.comment)
                            recyclerView.scrollToPosition(0)
                            adapter.notifyItemInserted(0)
                        } else if (event.type == 3) {
                            adapter.notifyItemChanged(adapter.items.indexOf(event.comment))
                        }
                    }
                    contentContainer.showContent()
                }
        )

        addDisposable(
            RxBus.getInstance().toObservable(NativeAdEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (adapter.items.isNotEmpty() == true) {
                        // The row at event.position is removed from the list.
                        adapter.items.removeAt(event.position)
                    }
                    adapter.notifyItemRemoved(event.position)
                }
        )
    }

    private fun prepare(t: CommentEvent): CommentEvent {
        // Only type 2 events for this item that have no tempContent yet are filled in, so a second
        // call on the same event changes nothing.
        if (t.comment.smId == this.getSmIdValue() && t.type == 2 && t.comment.tempContent == null) {
            // A formatted reply-user prefix is added only when the reply user has both a non-empty
            // name and a non-empty id; otherwise only the comment text is formatted.
            if (t.comment.replyUser?.name.isNullOrEmpty() ||
                t.comment.replyUser?.userID.isNullOrEmpty()
            ) {
                t.comment.tempContent =
                    HashTagUtils.formatText(t.comment.comment, App.INSTANCE)
            } else {
                t.comment.tempContent =
                    HashTagUtils.formatText(
                        HashTagUtils.formatUserName(
                            t.comment.replyUser?.userID,
                            t.comment.replyUser?.name
                        )
                                + t.comment.comment, App.INSTANCE
                    )
            }
        }
        // Returns the same event object, now mutated.
        return t
    }

    /**
     * Each read builds a new HashMap, so callers can add keys (comment_count, comment_id) without
     * changing params. Two reads give two separate copies.
     */
    private val copyParams: MutableMap<String, Any?>
        get() = HashMap(params ?: HashMap())

    /**
     * Only the first user_id is taken; later calls are ignored. With no arguments bundle, nothing
     * is stored and loadData stops at its user_id check.
     */
    fun setUserId(userId: String?) {
        if (this.arguments?.getString("user_id") == null) {
            this.arguments?.putString("user_id", userId)
            loadData()
        }
    }

    /**
     * Makes sure the comment count is logged only on the first onCommentCount per fragment
     * instance; hasNext is not used.
     */
    private var countReported = false
    override fun onCommentCount(count: Int?, hasNext: Boolean?) {
        if (!countReported) {
            countReported = true
            logCommentCount(count)
        }
    }

    private fun logCommentCount(count: Int?) {
        val params = copyParams
        params["comment_count"] = count
        params["media_type"] = getMediaType()
        EventLogger.getInstance().logShow(getPageName(), "comment", source, params)
    }

    private val listener: CommentActions = object : CommentActionPresenter(this) {
        // The click is logged only when the host context is a LogSource. Login is then required,
        // and onLoginResult opens the input.
        override fun onReply(model: UniComment) {
            copyParams.apply {
                put("comment_id", model.commentId ?: "")
                put("author", model.userId ?: "")
            }.also { params ->
                (this@CommentListFragment.context as? LogSource)?.let {
                    EventLogger.getInstance().logClick(pageName, "reply", it.getSourceName(), params)
                }
            }
            this@CommentListFragment.addDisposable(
                LoginStatusHelper(this@CommentListFragment.context)
                    .requireLogin(false, UserLoginConfig.commentTip)
                    .subscribe { login -> onLoginResult(model, login) }
            )
        }

        override fun onReport(commentItemBean: UniComment) {
            // Nothing happens without an attached activity or a commentId.
            val activity = this@CommentListFragment.activity ?: return
            commentItemBean.commentId?.let {
                val p = presenter
                // The second argument is 10 when smType is "video" and 3 otherwise; every other
                // argument is the same, with grade defaulting to 0.
                if (p.smType == "video") {
                    ReportHelper.startReport(
                        activity,
                        10,
                        it,
                        this@CommentListFragment.arguments?.getInt("grade")
                            ?: 0,
                        false,
                        p.smId,
                        this@CommentListFragment.copyParams.get("recording_id").toString(),
                        p.smType
                    )
                } else {
                    ReportHelper.startReport(
                        activity,
                        3,
                        it,
                        this@CommentListFragment.arguments?.getInt("grade")
                            ?: 0,
                        false,
                        p.smId,
                        this@CommentListFragment.copyParams.get("recording_id").toString(),
                        p.smType
                    )
                }
            }
        }

        override fun onDelete(commentItemBean: UniComment) {
            commentItemBean.run {
                // The server delete is requested only for a non-empty commentId. With no network,
                // it returns before touching the list.
                if (!commentId.isNullOrEmpty()) {
                    if (!NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext())) {
                        showToastResId(R.string.no_network_toast)
                        return
                    }
                    presenter.deleteComment(commentItemBean)
                }
                // Rows whose commentId matches, including a null or empty id, are filtered out,
                // and the result is passed to adapter.b.
                adapter.items.filterNot { it is UniComment && it.commentId == this.commentId }
                    .apply {
                        adapter.b(this)
                    }

                adapter.items.takeIf { it.isNotEmpty() }?.run {
                    // Afterward, a CommentTitleBean at index 0 of adapter.items is removed.
                    if (adapter.items[0] is CommentTitleBean) {
                        adapter.items.removeAt(0)
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }

        override fun showError(commentItemBean: UniComment) {
            // Hands the comment back to presenter.addComment.
            presenter.addComment(commentItemBean)
        }

        override fun toggleLike(commentItemBean: UniComment) {
            super.toggleLike(commentItemBean)
            // Like state is copied onto every UniComment in the list with the same commentId, and
            // each matching row is refreshed.
            adapter.items.forEach { data ->
                (data as? UniComment)?.takeIf { it.commentId == commentItemBean.commentId }?.apply {
                    isLiked = commentItemBean.isLiked
                    numLikes = commentItemBean.numLikes
                    adapter.notifyItemChanged(adapter.items.indexOf(data))
                }
            }
        }

        override fun updateLikeState(success: Boolean, isLike: Boolean) {
            // Logs a like or unlike click with the result and sm_type; a null smType is logged as
            // "".
            HashMap<String, Any?>().also { params ->
                if (success) {
                    params["result"] = "success"
                } else {
                    params["result"] = "failed"
                }
                params["sm_type"] = presenter.smType ?: ""
            }.also { params: MutableMap<String, Any?> ->
                val action = if (isLike) "like_comment" else "unlike_comment"
                EventLogger.getInstance().logClick(pageName, action, source, params)
            }
        }
    }

    private fun onLoginResult(model: UniComment, login: Boolean?) {
        // A null login result throws, false does nothing, and true opens a reply input for the
        // tapped comment.
        login ?: throw NullPointerException()
        if (!login) return
        CommentInputFragment.newInstance(
            presenter.smId,
            model.commentId,
            model.userId,
            model.commentUser?.name,
            presenter.trendLog,
            getMediaType(),
            true,
            presenter.smType
        ).also { input ->
            input.showAllowingStateLoss(childFragmentManager, CommentInputFragment::class.java.simpleName)
        }
    }

    private fun getMediaType(): String? {
        return arguments?.getString("media_type")
    }

    private fun getSmIdValue(): String? {
        return arguments?.getString("sm_id")
    }

    /**
     * Constant page name used by every log call in this fragment.
     */
    override fun getPageName(): String {
        return "playdetail:comments"
    }

    override val layoutId: Int
        get() = R.layout.fragment_content_comment

    fun onStopCapture(): Boolean {
        // Always returns false.
        return false
    }

    override val isRefreshEnabled: Boolean
        get() = false

    override fun onDestroy() {
        // Presenter ads are released after the base class has finished onDestroy.
        super.onDestroy()
        presenter.releaseAds()
    }


    companion object {
        /**
         * A null grade becomes 0 and a null isPublic becomes false, so loadData treats a missing
         * flag as not public. user_id is not set here; it must come through setUserId.
         */
        fun newInstance(smId: String, commentTab: TweetTrendLogBean?, mediaType: String?, source: String, grade: Int?, isPublic: Boolean?): CommentListFragment {
            return CommentListFragment().apply {
                arguments = Bundle().apply {
                    putString("sm_id", smId)
                    commentTab?.let {
                        putParcelable("key_tweet_log_params", it)
                    }
                    putString("SOURCE", source)
                    putString("media_type", mediaType)
                    putInt("grade", grade ?: 0)
                    putBoolean("is_public", isPublic ?: false)
                }
            }
        }
    }
}
