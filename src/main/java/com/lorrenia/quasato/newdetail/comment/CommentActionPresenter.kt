/*
 * Handles the user actions on a single comment: replying, opening the author's profile, the
 * more-actions menu and liking. Each public entry first checks the comment with isInvalid, so a
 * comment with an error message only triggers showError and a comment without an id is ignored.
 * The menu depends on how the current user relates to the comment and the tweet, and it routes the
 * chosen item to the onReply, onReport or onDelete hooks that a subclass supplies.
 */
package com.lorrenia.quasato.newdetail.comment

import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView
import com.lorrenia.quasato.newdetail.adapter.CommentActions
import com.lorrenia.quasato.newdetail.model.LikeCommentRequest
import com.lorrenia.quasato.newdetail.model.UniComment
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.ProfileNavigator

abstract class CommentActionPresenter(context: Fragment) : CommentActions {

    private var fragment: Fragment = context
    private val apiService: QuasatoApiClient = QuasaToApplication.getApplicationComponent().api
    abstract fun showError(comment: UniComment)
    abstract fun onReply(comment: UniComment)
    abstract fun onReport(comment: UniComment)
    abstract fun onDelete(comment: UniComment)

    override fun reply(comment: UniComment) {
        if (isInvalid(comment)) return
        onReply(comment)
    }

    /**
     * Skips the menu unless the comment has an author with a non-empty id; the tweet owner's id is
     * read from the fragment's "user_id" argument.
     */
    private fun prepareMenu(comment: UniComment) {
        val commentUser = comment.commentUser ?: return
        val userId = commentUser.userID
        if (userId.isNullOrEmpty()) {
            return
        }
        val isCommentUser = UserManager.isCurrentUser(commentUser.userID)
        val isTweetOwner = UserManager.isCurrentUser(fragment.arguments?.getString("user_id"))
        showMenu(isCommentUser, isTweetOwner, comment)
    }

    /**
     * A true result means the caller must stop. An error message also triggers showError, while a
     * null or empty commentId fails silently.
     */
    private fun isInvalid(comment: UniComment): Boolean {
        if (!comment.errorMessage.isNullOrEmpty()) {
            showError(comment)
            return true
        }
        return comment.commentId.isNullOrEmpty()
    }

    /**
     * For someone else's comment the menu shows reply and report, plus delete when the current
     * user owns the tweet. For one's own comment it shows only delete. Cancel always comes last.
     */
    private fun showMenu(isCommentUser: Boolean, isTweetOwner: Boolean, comment: UniComment) {
        val menuList = ArrayList<Int>()

        if (!isCommentUser) {
            menuList.add(R.string.comment_dialog_reply_comment)
            menuList.add(R.string.comment_dialog_report_comment)
        }
        if (isCommentUser || isTweetOwner) {
            menuList.add(R.string.comment_dialog_delete_comment)
        }
        // 取消
        menuList.add(R.string.comment_dialog_cancel)
        val view = STBaseDialogView.Builder(fragment.context).setCancelable(false).setAdapter(DialogItemAdapter(menuList.map { fragment.getString(it) }.toTypedArray(), fragment.activity)).build()
        // If no dialog can be created, the menu is dropped without any feedback.
        val dialog = DialogUtils.createDialog(view.context, view, true) ?: return

        view.setOnItemClickListener { _, _, i, _ ->
            dialog.dismiss()
            // The clicked position indexes menuList, which holds the string ids in display order;
            // cancel matches no branch, so it only dismisses the dialog.
            when (menuList[i]) {
                R.string.comment_dialog_reply_comment -> onReply(comment)
                R.string.comment_dialog_report_comment -> onReport(comment)
                R.string.comment_dialog_delete_comment -> onDelete(comment)
            }
        }
        dialog.show()
    }

    override fun openProfile(comment: UniComment) {
        if (isInvalid(comment)) return
        val activity = fragment.activity
        // The log record is built only when the host is a BaseActivity; otherwise null is passed
        // on.
        val record = (activity as? BaseActivity)?.run { LogRecordBean(getPageName(), getSourceName(), 0) }
        val userID = comment.userId
        if (userID.isNullOrEmpty()) return
        ProfileNavigator.openProfile(activity, userID, record)
    }

    override fun onUserClick(comment: UniComment) {
        if (isInvalid(comment)) return
        openProfile(comment)
    }

    override fun onMoreClick(comment: UniComment) {
        if (isInvalid(comment)) return
        prepareMenu(comment)
    }

    override fun toggleLike(comment: UniComment) {
        if (isInvalid(comment)) return
        // The request carries the comment's current isLiked value. The error callbacks do nothing,
        // and updateLikeState is driven only from onFinish, with a null isLiked read as false.
        apiService.apiService
            .likeComment(LikeCommentRequest(comment.smId, comment.commentId, comment.isLiked))
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<EmptyResponse>() {

                override fun showError(code: Int, message: String) {
                }

                override fun onData(data: EmptyResponse) {
                }

                override fun onFinish() {
                    updateLikeState(mode, comment.isLiked ?: false)
                }

                override fun onNetworkError() {
                }
            })
    }

    abstract fun updateLikeState(isCurrentMode: Boolean, isLiked: Boolean)
}
