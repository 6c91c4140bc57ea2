/*
 * Declares the view contract for the play detail screen: media display and change callbacks, error
 * paths that can finish the screen, up-next and live party lists, hot and recent comments with
 * paging through setCommentHasMore, and gift, vote, user status and guide display. isAppBarIdle is
 * the only method that returns a value; every other one returns Unit.
 */
package com.lorrenia.quasato.playdetail.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.bean.RecordingUserStatus
import com.lorrenia.quasato.bean.VoteAlertResponse
import com.lorrenia.quasato.comment.bean.CommentItemBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.playdetail.adapter.PlayTrendItem
import com.lorrenia.quasato.playdetail.adapter.RecordingItem
import com.lorrenia.quasato.playdetail.bean.DataInfo
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.trend.bean.LivePartyItem
import com.lorrenia.quasato.user.model.FollowEvent

interface PlayDetailView : MvpView {

    /**
     * checkAndShowMedia, onMediaChanged, showMedia and loadPendant all accept a null MediaItem.
     */
    fun checkAndShowMedia(mediaItem: MediaItem?)

    fun onMediaChanged(mediaItem: MediaItem?)

    /**
     * Either the media item or the Recordings may be null.
     */
    fun onRecordingLoaded(mediaItem: MediaItem?, data: Recordings?)

    fun showMedia(mediaItem: MediaItem?)

    fun loadPendant(mediaItem: MediaItem?)

    fun finish()

    fun showPlayError()

    fun showOnErrorDialog(needSkip: Boolean)

    /**
     * The message may be null.
     */
    fun showErrorAndFinish(msg: String?)

    fun setPlayDetailInfo(playDetailInfo: PlayTrendItem)

    fun showUpNext(upNextBeen: List<RecordingItem>)

    fun showHotComment(bean: CommentItemBean)

    /**
     * Either argument may be null; with both null every comment row is redrawn.
     */
    fun showHotParentComment(hotComment: CommentItemBean?, parentComment: CommentItemBean?)

    fun removeHotComment(bean: CommentItemBean)

    fun appendComments(commentItems: List<CommentItemBean>)

    fun reloadComments()

    fun clearCommentPlay()

    fun setCommentHasMore(hasMore: Boolean)

    fun showCommentMenu(isFollow: Boolean, showDel: Boolean)

    fun setCommentDisabled(disabled: Boolean)

    fun showGiftStatusDialog(dataInfo: DataInfo)

    /**
     * The user list may be null; clearUserStatus is the separate way to empty it.
     */
    fun showUserStatus(users: List<RecordingUserStatus>?)

    fun clearUserStatus()

    fun showLiveParties(partyItemList: List<LivePartyItem>)

    fun onFollowEvent(followEvent: FollowEvent)

    /**
     * A null count is accepted.
     */
    fun setCommentCount(commentNumber: Int?)

    /**
     * Either comment list may be null.
     */
    fun showComments(hotComments: List<CommentItemBean>?, recentComments: List<CommentItemBean>?)

    /**
     * A null vote is accepted.
     */
    fun showRecordingVote(vote: RecordingVoteBean?)

    fun showPlayDetailGift(star: Recordings.StarBean?)

    fun setVoteProgressStatus(status: Boolean)

    fun showVoteStatus(voteAble: Boolean)

    fun showVoteAlert(data: VoteAlertResponse)

    fun onUserStateChanged()

    fun showShareGuide()

    fun showCommentGuide()

    fun scrollToComment()

    fun isAppBarIdle(): Boolean
}
