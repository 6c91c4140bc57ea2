/*
 * Declares the abstract presenter for the share dialog, bound to ShareDialogView, and lists what a
 * concrete subclass has to supply. That covers showing a user, picture, recording or tweet, and
 * handling follow, like, comment, repost, delete and report taps. It also covers logging trend
 * data, loading and refreshing, and dismissing the dialog.
 */
package com.lorrenia.quasato.share.ui

import android.content.Context
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.model.UserModel

abstract class SharePresenter : BasePresenter<ShareDialogView>() {

    /**
     * Returns the view type this presenter is bound to, which is the same type given as
     * BasePresenter's type argument.
     */
    override fun getViewClass(): Class<*> {
        return ShareDialogView::class.java
    }

    abstract fun setTabIndex(currentItem: Int)

    abstract fun onShareClick(context: Context)

    abstract fun shareLink(shareActivity: Context, pageName: String)

    abstract fun showUser(user: UserModel?)

    abstract fun setProgressVisible(context: Context, progressVisible: Boolean)

    abstract fun showPicture(pictureModel: PictureModel?)

    abstract fun showRecording(recordingBean: RecordingBean?)

    abstract fun showTweet(tweetBean: TweetBean?)

    abstract fun setTrendLog(trendLog: TweetTrendLogBean?)

    abstract fun showMessage(msg: String?)

    abstract fun openTweetDetail(shareActivity: Context?)

    abstract fun logTrend(trendLog: TweetTrendLogBean?)

    abstract fun loadData()

    abstract fun refresh()

    abstract fun onFollowClick()

    abstract fun onLikeClick()

    abstract fun onCommentClick()

    abstract fun onRepostClick()

    abstract fun onDeleteClick()

    abstract fun resetState()

    abstract fun getSourceName(): String?

    abstract fun getCurrentUser(): UserModel?

    abstract fun dismissDialog()

    abstract fun onReportClick()

    abstract fun getRecording(): RecordingBean?
}
