/*
 * Presents one picture's detail page and its comment list, feeding both into one sectioned
 * adapter. Call setPictureId, then initialize to create the adapter and the CommentPresenter, then
 * loadDetail to fetch the picture; adapter calls made before initialize do nothing. The fetched
 * model is kept in a field and used to rebuild the info row, both on load and when a FollowEvent
 * arrives over RxBus. The CommentPresenter reports back through an anonymous listener that clears,
 * fills or patches the hot and recent comment sections and then notifies the view. Comments posted
 * while the recent section has no list are held in pendingComments and placed at the head of the
 * next loaded list.
 */
package com.lorrenia.quasato.lofter.detail.impl

import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.comment.CommentContract
import com.lorrenia.quasato.comment.CommentPresenter
import com.lorrenia.quasato.comment.CommentTracker
import com.lorrenia.quasato.comment.bean.CommentClosedBean
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.comment.bean.CommentTitleBean
import com.lorrenia.quasato.comment.bean.HotCommentTitleBean
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter2
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailActivity
import com.lorrenia.quasato.lofter.detail.holder.IntHolder
import com.lorrenia.quasato.lofter.detail.holder.ValueBox
import com.lorrenia.quasato.lofter.detail.model.PictureDetailInfoBean
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel
import com.lorrenia.quasato.lofter.detail.presenter.PictureDetailView
import com.lorrenia.quasato.share.model.DislikeFinishActivityEvent
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class PictureDetailPresenterImpl : com.lorrenia.quasato.lofter.detail.presenter.PictureDetailPresenter() {

    /**
     * Set only when a fetch succeeds and null until then; read by the info row, the FollowEvent
     * handler and comment tracking, which falls back to id "0".
     */
    private var pictureDetailModel: PictureDetailModel? = null

    /**
     * Keys are section names: either a bean class name or a tag from PictureDetailActivity. Null
     * until initialize, so every adapter?. call before then does nothing.
     */
    private var adapter: MultiTypeAdapter2<String>? = null
    // Comments added while the comment list section is still empty; merged into the next loaded list.
    private var pendingComments: java.util.ArrayList<CommentItemBean>? = null

    /**
     * Its hotCount and commentNum are read by the listener when it builds the hot title and logs
     * comments.
     */
    private var commentPresenter: CommentPresenter? = null

    private val api = QuasaToApplication.getApplicationComponent().api
    /**
     * showError reacts only to this code; any other error code is passed over without a toast or
     * page close.
     */
    val expectedErrorCode = 4008

    override fun getDetailModel(): PictureDetailModel? {
        return pictureDetailModel
    }

    override fun getViewClass(): Class<*>? {
        return PictureDetailView::class.java
    }

    /**
     * Passed as the source argument of CommentTracker.logImageComment each time a non-empty
     * comment list is shown.
     */
    private var source = ""
    private var currentPageName = ""
    private var pictureId: String? = null
    override fun setLogParams(source: String, currentPageName: String) {
        this.source = source
        this.currentPageName = currentPageName
    }

    override fun setPictureId(pictureId: String?) {
        this.pictureId = pictureId
    }

    /** Loads the picture of the id set by setPictureId; nothing without one. */
    override fun loadDetail() {
        pictureId?.let { loadPicture(it) }
    }

    /**
     * Subscribes a one-off ApiSubscriber to fetchPictureDetail through RxCache's pass-through
     * transformer. On data, it stores the model, rebuilds the info section and hands the model to
     * the view.
     */
    fun loadPicture(pictureId: String) {
        val listener = object : ApiSubscriber<PictureDetailModel>() {
            override fun onData(pictureDetailModel: PictureDetailModel) {
                onPictureLoaded(pictureDetailModel)
            }

            fun onPictureLoaded(pictureDetailModel1: PictureDetailModel) {
                // Must be assigned before showPictureInfo, because that method reads this field
                // and not its argument.
                pictureDetailModel = pictureDetailModel1
                showPictureInfo()
                this@PictureDetailPresenterImpl.view?.showDetail(pictureDetailModel1)
            }

            override fun onFinish() {}

            // For expectedErrorCode, the server message is toasted and the page closes; other
            // codes get no handling here.
            override fun showError(errorCode: Int, msg: String) {
                when (errorCode) {
                    expectedErrorCode -> {
                        showToast(msg)
                        view?.closePage()
                    }
                }
            }

            // A network failure shows the empty state, toasts and closes the page, so a retry
            // needs a new page.
            override fun onNetworkError() {
                view?.showEmpty()
                showToastResId(R.string.network_error)
                view?.closePage()
            }
        }
        api.fetchPictureDetail(pictureId)
                .compose(RxCache.passThroughTransformer<PictureDetailModel>())
                .subscribe(listener)
        // Registered so the fetch is disposed along with the presenter's other subscriptions.
        addDisposable(listener.disposable)
    }

    /**
     * Subscribes to four RxBus event types. IntHolder and DislikeFinishActivityEvent go through
     * RxCache's pass-through transformer, while ValueBox and FollowEvent are observed on the
     * Android main thread.
     */
    override fun registerEvents() {
        addDisposable(RxBus.getInstance().toObservable(IntHolder::class.java)
                .compose(RxCache.passThroughTransformer<IntHolder>())
                .subscribe(Consumer<IntHolder> { integer -> view?.showCommentCount(integer.value) }))

        addDisposable(RxBus.getInstance().toObservable(DislikeFinishActivityEvent::class.java)
                .compose(RxCache.passThroughTransformer<DislikeFinishActivityEvent>())
                .subscribe(Consumer<DislikeFinishActivityEvent> { view?.closePage() }))


        addDisposable(RxBus.getInstance().toObservable(ValueBox::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ValueBox> { valueBox ->
                    if (valueBox.value == 1) {
                        // Comparing with true treats a missing view the same as comments being
                        // disabled.
                        if (view?.isCommentEnabled() == true) {
                            view?.refreshLikeState()
                        }
                    }
                }))

        addDisposable(RxBus.getInstance().toObservable(FollowEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<FollowEvent> { followStateEvent ->
                    if (!TextUtils.isEmpty(followStateEvent.userID)) {
                        pictureDetailModel?.user?.isFollowed = followStateEvent.isFollow
                        // The follow flag is written into the cached model first, then
                        // showPictureInfo() rebuilds the info row from that model. Nothing is
                        // rebuilt before a picture has loaded.
                        if (pictureDetailModel != null) {
                            showPictureInfo()
                        }
                    }
                }))
    }

    /**
     * Registers the six section keys in this order: info, hot title, hot comments, comment title,
     * recent comments and closed marker. The listener and getCommentTitlePosition look sections up
     * by these same keys.
     */
    override fun initialize() {
        adapter = MultiTypeAdapter2()
        adapter?.apply {
            addSection(PictureDetailInfoBean::class.java.name)
            addSection(HotCommentTitleBean::class.java.name)
            addSection(PictureDetailActivity.hotCommentTag)
            addSection(CommentTitleBean::class.java.name)
            addSection(PictureDetailActivity.recentCommentTag)
            addSection(CommentClosedBean::class.java.name)
        }
        // Comes after the adapter is built, so the listener's adapter calls have a target once the
        // comment presenter starts reporting.
        createCommentPresenter()
    }

    private fun createCommentPresenter() {
        commentPresenter = CommentPresenter(1, object : CommentContract.CommentListener<CommentItemBean> {

            // Drops the title and recent sections but leaves the hot sections as they were.
            override fun showCommentsError() {
                adapter?.clearItems(CommentTitleBean::class.java.name)
                adapter?.clearItems(PictureDetailActivity.recentCommentTag)
                view?.showLikeCount(0)
                view?.showError()
            }

            fun showLoading(isLoading: Boolean) {
                view?.showLoading(isLoading)
            }

            // Always resets the closed marker and hot sections, then adds a hot title with
            // hotCount (0 without a presenter). With an empty or null list only the recent section
            // is cleared, and hot comments are not added. Otherwise hot items, the pending
            // comments and the list are added.
            override fun showComments(hot: MutableList<CommentItemBean>?, commentList: MutableList<CommentItemBean>?) {
                adapter?.apply {
                    clearItems(CommentClosedBean::class.java.name)
                    clearItems(HotCommentTitleBean::class.java.name)
                    clearItems(PictureDetailActivity.hotCommentTag)
                    addItem(HotCommentTitleBean::class.java.name, HotCommentTitleBean(commentPresenter?.hotCount ?: 0))
                }
                if (commentList == null || commentList.isEmpty()) {
                    adapter?.clearItems(PictureDetailActivity.recentCommentTag)
                } else {
                    hot?.let {
                        if (it.size > 0) {
                            adapter?.addItems(PictureDetailActivity.hotCommentTag, it)
                        }
                    }
                    // Pending comments go to the front: pending [A] with commentList [B, C] yields
                    // [A, B, C]. The field is then emptied and nulled so the next insertComment
                    // starts a new list.
                    pendingComments?.apply {
                        if (size > 0) {
                            commentList.addAll(0, this@apply)
                            clear()
                            pendingComments = null
                        }
                    }
                    adapter?.addItems(PictureDetailActivity.recentCommentTag, commentList)
                    CommentTracker.logImageComment(pictureDetailModel?.pictureModel?.id ?: "0",
                            commentPresenter?.commentNum ?: 0, "image", source)
                }
                view?.showLikeCount(0)
                view?.showError()
            }

            fun showCommentCount(commentCount: Int) {
                view?.showCommentCount(commentCount)
            }

            override fun showCommentsClosed() {
                this@PictureDetailPresenterImpl.showCommentsClosed()
            }

            // isRiched picks MY_COMMENT or OTHER_COMMENT and hasTaped picks MY_RECORDING or
            // OTHER_RECORDING. For example, true and false give MY_COMMENT_OTHER_RECORDING.
            // Nothing is shown without a view.
            override fun showCommentMenu(isRiched: Boolean, hasTaped: Boolean) {
                view?.let {
                    val menuType = when (isRiched) {
                        true -> when (hasTaped) {
                            true -> PictureDetailActivity.CommentMenuType.MY_COMMENT_MY_RECORDING
                            false -> PictureDetailActivity.CommentMenuType.MY_COMMENT_OTHER_RECORDING
                        }
                        false -> when (hasTaped) {
                            true -> PictureDetailActivity.CommentMenuType.OTHER_COMMENT_MY_RECORDING
                            false -> PictureDetailActivity.CommentMenuType.OTHER_COMMENT_OTHER_RECORDING
                        }
                    }
                    it.showShareMenu(menuType)
                }
            }

            override fun showNetworkError() {
                CommonUtils.showToast(R.string.no_network_toast)
            }

            // A null result is ignored. When the recent section has no list yet, the comment is
            // stored in pendingComments and that list is given to the adapter; otherwise it is
            // added straight to the section.
            override fun insertComment(result: CommentItemBean?) {
                if (result == null) return
                // The empty let block keeps an existing list, and run creates one only when the
                // field is null.
                pendingComments?.let {
                } ?: run { pendingComments = java.util.ArrayList() }
                if (adapter?.getItems(PictureDetailActivity.recentCommentTag) == null) {
                    pendingComments?.add(result)
                    adapter?.addItems(PictureDetailActivity.recentCommentTag, pendingComments)
                } else {
                    adapter?.addItem(PictureDetailActivity.recentCommentTag, result)
                }
                view?.showLikeCount(-1)
                view?.showError()
                view?.refreshLikeState()
            }


            fun onCommentPending(result: CommentItemBean?) {}

            // A null or empty batch changes nothing; return@let only leaves the let block.
            override fun showMoreComments(newComments: MutableList<CommentItemBean>?) {
                newComments?.let {
                    if (newComments.isEmpty()) return@let
                    adapter?.addItems(PictureDetailActivity.recentCommentTag, newComments)
                    view?.showLikeCount(-3)
                    view?.showError()
                }
            }

            // Either argument may be null, and both are handled in one call. A non-null target is
            // removed from the hot section, and hotCount drops by one (3 becomes 2). The hot title
            // bean is then updated in place to that count. targetOfComment is removed from the
            // recent section.
            override fun onCommentRemoved(target: CommentItemBean?, targetOfComment: CommentItemBean?) {
                target?.let {
                    adapter?.removeItem(PictureDetailActivity.hotCommentTag, it)
                    commentPresenter?.hotCount = (commentPresenter?.hotCount ?: 0) - 1
                    val list = adapter?.getItems(HotCommentTitleBean::class.java.name)
                    if (list != null && !list.isEmpty()) {
                        // The cast holds because showComments only ever puts a HotCommentTitleBean
                        // into this section.
                        val commentBean = list[0] as HotCommentTitleBean
                        commentBean.commentCount = commentPresenter?.hotCount ?: 0
                    }
                }
                targetOfComment?.let {
                    adapter?.removeItem(PictureDetailActivity.recentCommentTag, it)
                    view?.showLikeCount(-2)
                }
                view?.showError()
            }

            // Looks for a fake recent item whose fakeId matches the incoming model. forEach does
            // not stop early, so the last match wins. The incoming fakeId is set to -1 before
            // merging it into the found item; with no match, nothing is merged and the view is not
            // notified.
            override fun updateComment(commentModel: CommentItemBean?) {
                if (commentModel == null) return
                var needSend: CommentItemBean? = null
                val list: List<CommentItemBean> = adapter?.getItems(PictureDetailActivity.recentCommentTag) as List<CommentItemBean>
                list.forEach {
                    if (it.isFake && it.fakeId == commentModel.fakeId) {
                        needSend = it
                    }
                }
                needSend?.let {
                    commentModel.fakeId = -1
                    it.merge(commentModel)
                    view?.showError()
                }
            }

            // Uses the same fakeId lookup as updateComment; a match is flagged for resend and
            // given the error message. The view is notified even when nothing matched.
            override fun retryComment(commentModel: CommentItemBean?, message: String?) {
                if (commentModel == null) return
                var needSend: CommentItemBean? = null
                val list: List<CommentItemBean> = adapter?.getItems(PictureDetailActivity.recentCommentTag) as List<CommentItemBean>
                list.forEach { if (it.isFake && it.fakeId == commentModel.fakeId) needSend = it }
                needSend?.apply {
                    setNeedResend(true)
                }
                needSend?.apply {
                    errorMessage = message
                }
                view?.showError()
            }

            override fun onLoadFinished() {}

            override fun showHasMore(hasMore: Boolean) {}

            override fun refreshComment(position: Int) {
                view?.showError()
            }

            override fun updateLikeState(comment: CommentItemBean?) {
                view?.showError()
            }

            override fun showLikeFailed() {
                view?.showError()
            }

        })
    }

    /**
     * Empties all four comment sections and puts in a single CommentClosedBean; the next
     * showComments call removes that marker again.
     */
    private fun showCommentsClosed() {
        adapter?.apply {
            clearItems(HotCommentTitleBean::class.java.name)
            clearItems(PictureDetailActivity.hotCommentTag)
            clearItems(CommentTitleBean::class.java.name)
            clearItems(PictureDetailActivity.recentCommentTag)
            val commentClosed = ArrayList<CommentClosedBean>(1)
            commentClosed.add(CommentClosedBean())
            addItems(CommentClosedBean::class.java.name, commentClosed)
        }
        view?.showError()
    }


    /**
     * Wraps the offset in one CommentTitleBean and adds it to the comment title section.
     */
    override fun showCommentTitle(offset: Int) {
        val title = java.util.ArrayList<CommentTitleBean>(1)
        title.add(CommentTitleBean(offset))
        adapter?.addItems(CommentTitleBean::class.java.name, title)
    }

    /**
     * Prefers the hot title's position and falls back to the comment title's when that is negative
     * or unknown. For example, -1 and 5 give 5; -1 is returned when neither is found.
     */
    override fun getCommentTitlePosition(): Int {
        var count = adapter?.getSectionPosition(HotCommentTitleBean::class.java.name)
        if ((count ?: -1) < 0) {
            count = adapter?.getSectionPosition(CommentTitleBean::class.java.name)
        }
        return count ?: -1
    }

    override fun getCommentPresenter(): CommentPresenter? {
        return commentPresenter
    }

    override fun getSectionedItems(): MultiTypeAdapter2<String>? {
        return adapter
    }

    /**
     * Replaces the info section with one bean wrapping the current model, which is still null if
     * no picture has loaded.
     */
    private fun showPictureInfo() {
        adapter?.apply {
            clearItems(PictureDetailInfoBean::class.java.name)
            val infoBeans: java.util.ArrayList<PictureDetailInfoBean> = java.util.ArrayList()
            infoBeans.add(PictureDetailInfoBean(pictureDetailModel))
            setItems(PictureDetailInfoBean::class.java.name, infoBeans)
        }
        view?.showError()
    }

    fun sharePicture() {
        view?.showError()
    }
}
