/*
 * Declares the abstract presenter for the play detail screen, bound to PlayDetailView through
 * BasePresenter. Its operations cover the launching Intent, current media and star selection, the
 * trend log, the comment and up-next sub-presenters, and vote, like and gift actions.
 * Implementations supply every behaviour.
 */
package com.lorrenia.quasato.playdetail.contract

import android.content.Intent
import android.os.Handler
import com.lorrenia.quasato.comment.CommentPresenter
import com.lorrenia.quasato.comment.input.CommentInputContract
import com.lorrenia.quasato.comment.input.CommentInputPresenter
import com.lorrenia.quasato.general.bean.RecordingRankTagBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.playdetail.adapter.UpNextPresenter
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.model.UserModel

abstract class PlayDetailPresenter : com.lorrenia.framework.fragment.mvp.BasePresenter<PlayDetailView>() {

    /**
     * handleIntent, handleShowGuide and handleRecordingIdOnShown each take the whole Intent rather
     * than values already read from it.
     */
    abstract fun handleIntent(intent: Intent)

    abstract fun handleShowGuide(intent: Intent)

    abstract fun handleRecordingIdOnShown(intent: Intent)

    abstract fun showStar(starBean: Recordings.StarBean?)

    abstract fun setStar(star: Recordings.StarBean?)

    /**
     * May return null, and setPlayerTrack also accepts null.
     */
    abstract fun getCurrentMedia(): MediaItem?

    abstract fun setPlayerTrack(item: MediaItem?)

    abstract fun showPlayTrend(entity: MediaItem)

    /**
     * Read half of a nullable get/set pair with setTrendLog.
     */
    abstract fun getTrendLog(): TweetTrendLogBean?

    abstract fun setTrendLog(log: TweetTrendLogBean?)

    abstract fun showRankTag(tag: RecordingRankTagBean?)

    abstract fun getUser(): UserModel?

    abstract fun isCollabInviteOpen(): Boolean

    abstract fun shouldShowGuide(): Boolean

    abstract fun isPlayBackgroundEnabled(): Boolean

    abstract fun isFromNotification(): Boolean

    abstract fun onPageShow(source: String, page: String)

    /**
     * The input View passed here is what getCommentInput depends on.
     */
    abstract fun bindCommentInput(mInputCommentView: CommentInputContract.View)

    abstract fun registerEvents()

    abstract fun checkVoteAlert()

    abstract fun checkPlayerService()

    /**
     * Takes a gift id, an integer code and a message, all non-null.
     */
    abstract fun reportGiftError(giftId: Int, code: Int, msg: String)

    abstract fun toggleLike(currentPageName: String, sourceName: String)

    /**
     * A null option is accepted.
     */
    abstract fun voteRecording(option: String?)

    abstract fun initMultiTypeAdapter()

    abstract fun initCommentPresenter()

    abstract fun initUpNextPresenter()

    /**
     * These getters return null until initCommentPresenter, initUpNextPresenter and bindCommentInput
     * have made the presenters.
     */
    abstract fun getCommentManager(): CommentPresenter?

    abstract fun getCommentInput(): CommentInputPresenter?

    abstract fun getStarList(): List<Recordings.StarBean>?

    abstract fun getUpNextPresenter(): UpNextPresenter?

    abstract fun getHandler(): Handler

    /**
     * A null recording id is accepted.
     */
    abstract fun removeRecording(recordingId: String?)
}
