/*
 * This is the abstract presenter for a detail screen that drives a CommentView and leaves all
 * behaviour to subclasses: loading and refreshing a tweet, playback control, following a star,
 * liking and voting.
 */
package com.lorrenia.quasato.newdetail.presenter

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.tweet.GroupTplBean
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.tweet.model.TweetContainerBean
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

abstract class DetailPresenterBase : BasePresenter<CommentView>() {
    /**
     * The framework uses this class to resolve which view interface the presenter is bound to.
     */
    override fun getViewClass(): Class<*> {
        return CommentView::class.java
    }

    abstract fun followStar(starBean: Recordings.StarBean)

    abstract fun loadDetail(smId: String)

    abstract fun getTweetId(): String?

    abstract fun getSourceType(): String?

    abstract fun getTweetContainer(): TweetContainerBean?

    abstract fun getTrendLog(): TweetTrendLogBean

    abstract fun refresh()

    abstract fun isPlaying(): Boolean

    abstract fun getPlayer(): MediaItem

    abstract fun onResume()

    abstract fun onPause()

    abstract fun stopPlayback()

    abstract fun isLiked(): Boolean

    /**
     * The tweet id is passed explicitly, so a subclass can submit a vote for an id other than the
     * one it currently holds.
     */
    abstract fun submitVote(voteId: Int, optionId: Int, tweetId: String)

    abstract fun isVoted(): Boolean

    abstract fun getGroupTemplate(): GroupTplBean?

    abstract fun retry()
}
