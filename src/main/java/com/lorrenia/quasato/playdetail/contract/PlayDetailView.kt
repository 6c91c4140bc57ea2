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

/**
 * View side of the play detail screen, driven by PlayDetailPresenter through the MvpView contract.
 */
interface PlayDetailView : MvpView {

    fun bindPlayerTrack(item: MediaItem)

    fun unbindPlayerTrack(item: MediaItem)

    fun bindRecordings(item: MediaItem, recordings: Recordings)

    fun removeComment(comment: CommentItemBean)

    fun setSelected(selected: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun onDestroyView()

    fun setEnabled(enabled: Boolean)

    fun setVisible(visible: Boolean)

    fun setPlaybackState(playing: Boolean, buffering: Boolean)

    fun showPlayer(item: MediaItem)

    fun hidePlayer(item: MediaItem)

    fun finish()

    fun onRetry()

    fun onLoadStart()

    fun onLoadSuccess()

    fun onLoadError()

    fun showHeader(header: PlayTrendItem)

    fun showTabs(list: List<RecordingItem?>)

    fun showLoadingState()

    fun hideLoadingState()

    fun addComment(items: CommentItemBean?)

    /**
     * Both arguments may be null, so implementations must handle a missing old or new comment.
     */
    fun replaceComment(oldComment: CommentItemBean?, newComment: CommentItemBean?)

    fun showDataInfo(data: DataInfo?)

    /**
     * The list element types are nullable here and in the other show methods, so implementations
     * must skip or tolerate null entries.
     */
    fun showUserStatus(status: MutableList<RecordingUserStatus?>)

    fun showLivePartyItems(data: List<LivePartyItem?>)

    fun onFollowChanged(event: FollowEvent)

    fun showCount(c: Int?)

    fun showComments(list: MutableList<CommentItemBean?>)

    /**
     * Receives the hot and newest comment lists separately, so each can be shown in its own
     * section.
     */
    fun showCommentPage(hot: MutableList<CommentItemBean?>, newest: MutableList<CommentItemBean?>)

    fun showVoteCard(voteCard: RecordingVoteBean?)

    fun showStarInfo(c: Recordings.StarBean?)

    fun showTitle(title: String)

    fun showSubtitle(title: String)

    fun showVoteAlert(data: VoteAlertResponse)

    fun onRefresh()

    fun setFollowed(it: Boolean)

    fun onScrollTop()

    fun isEmpty(): Boolean
}
