/*
 * This view contract covers a detail screen, which receives the tweet, its star, its vote data and
 * its usher info, plus loading, empty, retry, message and error states, as separate calls.
 */
package com.lorrenia.quasato.newdetail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.bean.VoteAlertResponse
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.user.model.UsherUserBean
import com.lorrenia.quasato.playdetail.bean.DataInfo
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.tweet.model.TweetContainerBean

interface CommentView : MvpView {

    fun showTweet(tweet: TweetContainerBean)
    fun showTweetUpdate(tweet: TweetContainerBean)
    fun showStar(star: Recordings.StarBean)
    fun showDataInfo(dataInfo: DataInfo)
    fun showLikeCount(count: Int)
    fun showVoteAlert(response: VoteAlertResponse)
    fun showRecordingVote(vote: RecordingVoteBean)
    fun showUsher(usher: UsherUserBean)
    fun showMessage(message: String)
    fun showError(message: String)
    fun setLoading(loading: Boolean)
    fun onLoadComplete()
    fun showEmpty()
    fun showRetry()

    /**
     * The empty companion gives a receiver for extension functions on CommentView.Companion.
     */
    companion object
}
