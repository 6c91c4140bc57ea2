/*
 * Shows a tweet's comments in a RecyclerView and routes user actions on them to a
 * TrendLogPresenter and to child dialogs. onCreate copies the arguments from newInstance into an
 * Intent for the presenter. It also builds a title adapter and a comment adapter and adds both to
 * the outer c_2 field. onViewCreated attaches that field and a LoadMoreHelper to the list, shows
 * the loading state and calls presenter.onShow. The presenter then answers through the
 * TrendLogView methods to fill the list, append items, scroll, or show the no-content or
 * no-network banner.
 */
package com.lorrenia.quasato.detail.ui.comment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.adapter.CommentAdapter
import com.lorrenia.quasato.detail.adapter.CommentTitleAdapter
import com.lorrenia.quasato.detail.comment.presenter.DetailCommentPresenter
import com.lorrenia.quasato.detail.presenter.log.TrendLogPresenter
import com.lorrenia.quasato.detail.presenter.log.TrendLogView
import com.lorrenia.quasato.general.view.loadmore.LoadMoreHelper
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * 评论列表展示页面
 *
 */
class CommentFragment : MvpPageFragment<TrendLogPresenter, TrendLogView>(), TrendLogView {

    companion object {
        /**
         * 创建评论列表页面
         *
         * @param tweetId         Tweet id
         * @param isCommentOpen   是否打开评论
         * @param containerType   容器类型
         * @param bean            Tweet 日志参数
         * @param hideCommentIcon 是否隐藏评论图标
         * @return CommentFragment
         */
        fun newInstance(tweetId: String, isCommentOpen: Boolean, containerType: String? = null, bean: TweetTrendLogBean? = null, hideCommentIcon: Boolean = false): CommentFragment {
            // The keys written here are read back in onCreate: hideCommentIcon directly, and all
            // of them through the Intent handed to the presenter, so a renamed key must change in
            // both places.
            val fragment = CommentFragment()
            val bundle = Bundle()
            bundle.putString("tweetId", tweetId)
            bundle.putBoolean("isCommentOpen", isCommentOpen)
            bundle.putBoolean("hideCommentIcon", hideCommentIcon)
            bundle.putString("containerType", containerType)
            // bean and containerType may be null and are stored as null under their keys.
            bundle.putParcelable("key_tweet_log_params", bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val rvComment: RecyclerView by bindView(R.id.rv_comment)
    private val errorLl: LinearLayout by bindView(R.id.error_ll)
    private val errorTitle: TextView by bindView(R.id.error_title)
    private val errorReload: TextView by bindView(R.id.error_reload)
    private val contentContainer: ContentContainer by bindView(R.id.comment_content_container)
    /**
     * Set on rvComment in onViewCreated; onCreate adds the title and comment adapters to it, and
     * the showList and showItem callbacks pass data to it.
     */
    private val commentAdapter = c_2()
    /**
     * Its load-more callback runs onLoadMore2, and setRefreshing switches its hasMore flag.
     */
    private val exposureHelper = LoadMoreHelper()
    /**
     * Read from the arguments in onCreate before the CommentAdapter is built, so that adapter's
     * hideActions gets the final value.
     */
    private var hideCommentIcon = false

    /**
     * Casts the host activity to LogSource, so hosting this fragment in an activity that is not a
     * LogSource throws ClassCastException.
     */
    override fun createPresenter(): TrendLogPresenter = DetailCommentPresenter(activity as LogSource)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_social_list_comment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        commentAdapter.c(true)

        // The presenter takes its parameters from an Intent, so the argument Bundle is copied into
        // a fresh one.
        if (arguments != null) {
            val intent = Intent()
            intent.putExtras(arguments)
            presenter.setIntent(intent)
            hideCommentIcon = arguments?.getBoolean("hideCommentIcon") ?: false
        }

        val titleAdapter = CommentTitleAdapter(activity)
        // This local shadows the commentAdapter field; below, this.commentAdapter means the outer
        // c_2 field and plain commentAdapter means this CommentAdapter.
        val commentAdapter = CommentAdapter(activity)
        commentAdapter.hideActions = hideCommentIcon
        commentAdapter.listener = object : CommentAdapter.CommentListener {

            override fun onSubReplyClick(replyModel: CommentAdapter.ReplyModel) {
            }

            override fun onItemLongClick(model: CommentAdapter.CommentModel) {
                // Long-press opens CommentMenuDialog for this comment in the child fragment
                // manager, with the tweet id, title and log bean taken from the presenter.
                CommentMenuDialog.newInstance(presenter.trendId, model.id, model.userId, model.userName, 0, presenter.trendLogBean, presenter.trendTitle)
                        .showAllowingStateLoss(childFragmentManager, CommentFragment::class.java.simpleName)
            }

            override fun onResendClick(model: CommentAdapter.CommentModel) {
                /*
                    Retry send comment
                 */
                val ctn = model.contentStr
                // A comment with no reply target has null reply ids, which fall back to "0" before
                // presenter.logTrend sends the content again with the same model.
                val replyId = model.replyId ?: "0"
                val replyUserId = model.replyUserId ?: "0"
                presenter.logTrend(ctn, replyId, replyUserId, model)
            }

            override fun onItemClick(model: CommentAdapter.CommentModel) {
                onReplyClick(model)
            }

            // The toggle is sent only after login is confirmed and carries the inverse of the
            // current state, so a liked comment (isLiked true) is sent as false.
            override fun onLikeClick(commentId: String, isLiked: Boolean) {
                LoginStatusHelper(activity).requireLogin(false, UserLoginConfig.likeTip)
                        .subscribe {
                            if (it) {
                                presenter.logToggle(commentId, !isLiked)
                            }
                        }
            }

            override fun onAvatarClick(userId: String) {
                // A LogRecordBean is attached only when the context is a LogSource; otherwise
                // openProfile gets null.
                val source = context as? LogSource
                val logRecordBean = if (source != null) LogRecordBean("detail_comment", source.pageName, 0) else null
                ProfileNavigator.openProfile(activity, userId, logRecordBean)
            }

            override fun onUserNameClick(userId: String) {
                val source = context as? LogSource
                val logRecordBean = if (source != null) LogRecordBean("detail_comment", source.pageName, 0) else null
                ProfileNavigator.openProfile(activity, userId, logRecordBean)
            }

            override fun onReplyClick(model: CommentAdapter.CommentModel) {

                // Reply, and item click which delegates here, go through a login check, and the
                // dialog opens only when that check emits true.
                LoginStatusHelper(context).requireLogin(false, UserLoginConfig.commentTip)
                        .subscribe {
                            if (it) {
                                showReplyDialog(model)
                            }
                        }
            }
        }

        // Both child adapters are added to the outer field, title adapter first.
        this.commentAdapter.a(titleAdapter)
        this.commentAdapter.a(commentAdapter)

        exposureHelper.setListener(object : LoadMoreHelper.LoadMoreListener {
            override fun onReset() {}
            override fun onLoadMore() = onLoadMore2()
        })
        // Paging starts off; setRefreshing turns it on when the presenter reports that more data
        // exists.
        exposureHelper.setHasMore(false)
    }

    private fun showReplyDialog(model: CommentAdapter.CommentModel) {
        // The reply click is logged with tweet id, comment id and author only when the context is
        // a LogSource; the input dialog opens either way.
        val logMap = HashMap<String, Any>()
        logMap["sm_id"] = presenter.trendId
        logMap["comment_id"] = model.id
        logMap["author"] = model.userId
        val logSource = context as? LogSource
        if (logSource != null) EventLogger.getInstance().logClick("detail_comment", "reply", logSource.pageName, logMap)

        CommentInputFragment.newInstance(presenter.trendId, model.id, model.userId, model.userName, presenter.trendLogBean, presenter.trendTitle)
                .showAllowingStateLoss(childFragmentManager, CommentInputFragment::class.java.simpleName)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvComment.layoutManager = LinearLayoutManager(context)
        rvComment.itemAnimator = b_2()
        rvComment.adapter = commentAdapter
        exposureHelper.attach(rvComment)

        // Starts the first load; the reload text and the container's warning click call the same
        // method again.
        presenter.onShow()

        errorReload.setOnClickListener {
            presenter.onShow()
        }

        contentContainer.setWarningClickListener {
            presenter.onShow()
        }
        // The loading state stays until onEmpty calls showContent.
        contentContainer.showLoading()
    }

    /**
     * Hides the error banner and stops the load-more indicator before the models reach the outer
     * adapter.
     */
    override fun showList(models: List<Any>) {
        errorLl.visibility = View.GONE
        exposureHelper.stopLoading()
        commentAdapter.b(models)
    }

    override fun showItem(data: Any) {
        commentAdapter.a(data)
    }

    override fun showCount(count: Int) {
        // count is used directly as the adapter position to scroll to.
        rvComment.scrollToPosition(count)
    }

    /**
     * The refreshing flag from the presenter decides whether the load-more helper may request
     * another page.
     */
    override fun setRefreshing(refreshing: Boolean) {
        exposureHelper.setHasMore(refreshing)
    }

    private fun onLoadMore2() {
        // A load-more request from the helper is forwarded to presenter.onHide.
        presenter.onHide()
    }

    /**
     * Shows the banner with the no-content text and hides the reload action.
     */
    override fun onRefresh() {
        errorLl.visibility = View.VISIBLE
        errorTitle.text = getString(R.string.tip_comment_no_content)
        errorReload.visibility = View.GONE
    }

    override fun onEmpty() {
        contentContainer.showContent()
    }

    /**
     * Shows the banner with the no-network text and the reload action, whose click calls
     * presenter.onShow.
     */
    override fun onLoadMore() {
        errorLl.visibility = View.VISIBLE
        errorTitle.text = getString(R.string.no_network_connection)
        errorReload.visibility = View.VISIBLE
    }

    fun onPageHidden() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
