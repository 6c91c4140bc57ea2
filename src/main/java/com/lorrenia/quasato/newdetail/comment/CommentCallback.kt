/*
 * Lets the comment page report tweet updates, vote records, comment events and refresh requests
 * back to its parent page. onRefresh and release do nothing by default, so implementers override
 * only what they need.
 */
package com.lorrenia.quasato.newdetail.comment

import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

interface CommentCallback {
    /**
     * 通知父页面tweet发生更新
     */
    fun onTweetUpdated(tweetBean: TweetBean?)

    /**
     * 通知父页面投票voteBean发生更新
     */
    fun onVoteRecorded(
        tweetBean: TweetBean?,
        voteBean: RecordingVoteBean?,
        recordingId: String?,
        logBean: TweetTrendLogBean?
    )

    /**
     * 评论事件
     */
    fun onCommentEvent(event: CommentEvent)

    /**
     * 通知父页面刷新列表
     */
    fun onRefresh() {}

    /** The host lets the page go. */
    fun release() {}
}
