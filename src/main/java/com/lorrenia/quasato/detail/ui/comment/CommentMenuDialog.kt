/*
 * Shows a bottom-sheet menu of actions (see detail, reply, report, repost, delete, cancel) for one
 * comment or repost entry. newInstance packs the entry's ids and options into fragment arguments,
 * and onCreate copies them into an Intent for the presenter. onViewCreated then reads presenter
 * properties such as type and userId to hide buttons and attach click handlers. Because onCreate
 * runs before onViewCreated, the presenter receives the arguments before the menu is configured.
 * Reply and repost first pass a login check, and delete hands the work to the presenter, whose
 * onCommentAdded callback closes the menu.
 */
package com.lorrenia.quasato.detail.ui.comment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.ContentActivity
import com.lorrenia.quasato.detail.comment.presenter.DeleteTweetPresenter
import com.lorrenia.quasato.detail.presenter.log.CommentPresenter
import com.lorrenia.quasato.detail.presenter.log.CommentView
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.lofter.post.activity.PicassoActivity
import com.lorrenia.quasato.reported.ReportHelper
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

/**
 * [CommentMenuDialog]
 * 评论的操作弹出菜单Dialog
 */
class CommentMenuDialog : MvpFragment<com.lorrenia.quasato.detail.presenter.log.CommentPresenter, com.lorrenia.quasato.detail.presenter.log.CommentView>(),
        com.lorrenia.quasato.detail.presenter.log.CommentView {

    /**
     * Assigned in onCreateView; reading any of these before the view is inflated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deleteView: TextView
    private lateinit var seeDetailView: TextView
    private lateinit var replyView: TextView
    private lateinit var reportView: TextView
    private lateinit var repostCommentView: TextView
    private lateinit var cancelView: TextView

    companion object {

        /**
         * Each value is stored under a fixed argument key; replyUsername, tweetLogParams and
         * containerType may be null and are then stored as null.
         */
        fun newInstance(tweetId: String, id: String, userId: String, replyUsername: String?, type: Int, tweetLogParams: TweetTrendLogBean?, containerType: String?, ): CommentMenuDialog {
            val fragment = CommentMenuDialog()
            val argument = Bundle()
            argument.putString("tweet_id", tweetId)
            argument.putString("user_id", userId)
            argument.putString("id", id)
            argument.putString("reply_username", replyUsername)
            argument.putInt("type", type)
            argument.putParcelable("key_tweet_log_params", tweetLogParams)
            argument.putString("container_type", containerType)
            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * Casts the hosting activity to LogSource, so a host that does not implement it throws
     * ClassCastException here.
     */
    override fun createPresenter(): com.lorrenia.quasato.detail.presenter.log.CommentPresenter = com.lorrenia.quasato.detail.comment.presenter.DeleteTweetPresenter(activity as LogSource)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_detail_social_menu_comment, container, false).also {
            seeDetailView = it.findViewById(R.id.tv_see_detail)
            replyView = it.findViewById(R.id.tv_reply)
            reportView = it.findViewById(R.id.tv_report)
            deleteView = it.findViewById(R.id.tv_delete)
            cancelView = it.findViewById(R.id.tv_cancel)
            repostCommentView = it.findViewById(R.id.tv_repost_comment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment has no arguments, setIntent is never called.
        arguments?.let {
            val intent = Intent().apply {
                putExtras(it)
            }
            presenter.setIntent(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Type 0 hides see-detail and repost, type 1 hides reply, and any other type hides
        // neither. For example, type 1 on another user's entry leaves see detail, report, repost
        // and cancel.
        when {
            presenter.type == 0 -> {
                seeDetailView.visibility = View.GONE
                repostCommentView.visibility = View.GONE
            }
            presenter.type == 1 -> {
                replyView.visibility = View.GONE
            }
        }
        // On the user's own entry, reply and report are hidden and delete stays; otherwise only
        // delete is hidden. For example, type 0 on one's own entry leaves only delete and cancel.
        if (presenter.userId.equals(UserManager.getCurrentUserId())) {
            replyView.visibility = View.GONE
            reportView.visibility = View.GONE
        } else {
            deleteView.visibility = View.GONE
        }
        replyView.setOnClickListener {
            // The reply runs only when the login stream emits true; if it emits false, the menu
            // stays open.
            LoginStatusHelper(activity).requireLogin(false, UserLoginConfig.commentTip)
                    .subscribe {
                        if (it) {
                            reply()
                        }
                    }
        }
        seeDetailView.setOnClickListener {
            val source = activity as LogSource
            val params = HashMap<String, Any>()
            // sm_id is logged only when tweetId is non-null.
            presenter.tweetId?.let { id ->
                params["sm_id"] = id
            }
            EventLogger.getInstance().logEvent("detail_repost", "seedetail", source.getSourceName(), params)

            // context!! throws if the fragment is detached; the menu is dismissed even when id is
            // null and nothing opens.
            presenter.id?.let { ContentActivity.start(context!!, it, null as TweetContainerBean?) }
            dismiss()
        }
        reportView.setOnClickListener {
            // Both branches make the same report call; a missing or non-numeric grade becomes 0,
            // e.g. "abc" -> 0. Any other type reports nothing but the menu still closes.
            when {
                presenter.type == 0 -> {
                    presenter.id?.let {
                        ReportHelper.startReport(context!!, 10, it, presenter.tweetBean?.grade?.toIntOrNull()
                                ?: 0, false, presenter.tweetId)
                    }
                }
                presenter.type == 1 -> {
                    presenter.id?.let {
                        ReportHelper.startReport(context!!, 10, it, presenter.tweetBean?.grade?.toIntOrNull()
                                ?: 0, false, presenter.tweetId)
                    }
                }
            }
            dismiss()
        }
        repostCommentView.setOnClickListener {
            LoginStatusHelper(activity).requireLogin(false, UserLoginConfig.commentTip)
                    .subscribe {
                        if (it) {
                            repost()
                        }
                    }
        }
        deleteView.setOnClickListener {
          // The menu is not dismissed here; closing is left to onCommentAdded.
          presenter.loadComments()
        }
        cancelView.setOnClickListener {
            // Allowing state loss avoids an exception when the host's state has already been
            // saved.
            dismissAllowingStateLoss()
        }
    }





    /** The comment or repost was deleted: the menu closes. */
    override fun onCommentAdded() {
        dismissAllowingStateLoss()
    }

    private fun repost() {
        // Without a tweetBean, nothing is logged or launched and the menu stays open.
        presenter.tweetBean?.let { tweetBean ->
            val params = hashMapOf<String, Any>()
            presenter.tweetId?.let { params["sm_id"] = it }
            TweetTrendLogBean.toParams(params, presenter.dataSource)
            (activity as LogSource).let {
                EventLogger.getInstance().logEvent("detail_repost", "repost", it.getSourceName(), params)
            }
            PicassoActivity.launch(context, tweetBean, presenter.dataSource)
            dismissAllowingStateLoss()
        }
    }


    private fun reply() {
        // The menu closes first, and the input sheet is then shown through the activity's fragment
        // manager, so it does not depend on this fragment staying attached.
        dismissAllowingStateLoss()
        activity?.supportFragmentManager?.let { manager ->
            val event = HashMap<String, Any>()
            presenter.tweetId?.let { event["sm_id"] = it }
            presenter.id?.let { event["comment_id"] = it }
            presenter.userId?.let { event["author"] = it }
            (context as? LogSource)?.let {
                EventLogger.getInstance().click(it.pageName, "reply", it.getSourceName(), event)
            }

            // The input sheet opens only when tweetId is non-null; the comment id and reply target
            // may be null.
            presenter.tweetId?.let {
                CommentInputFragment.newInstance(it, presenter.id, presenter.userId, presenter.replyUsername, presenter.dataSource, presenter.containerType)
                    .showAllowingStateLoss(manager, CommentInputFragment::class.java.simpleName)
            }
        }
    }

    /**
     * Falls back to the activity when context is null, and applies this fragment's theme to the
     * bottom sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val thisContext = context ?: activity as Context
        return BottomSheetDialog(thisContext, theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
