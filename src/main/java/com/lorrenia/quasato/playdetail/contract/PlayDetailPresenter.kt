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

/**
 * Abstract presenter bound to a PlayDetailView. It also hands out the comment, comment-input and
 * up-next presenters that the screen works with.
 */
abstract class PlayDetailPresenter : com.lorrenia.framework.fragment.mvp.BasePresenter<PlayDetailView>() {

    abstract fun handleIntent(intent: Intent)

    abstract fun openProfile(intent: Intent)

    abstract fun showStarInfo(star: Recordings.StarBean)

    abstract fun hideStar(star: Recordings.StarBean)

    abstract fun showMessage(message: String)

    abstract fun startPlayback()

    abstract fun stopPlayback()

    abstract fun openShare(intent: Intent)

    abstract fun updateUserInfo(userId: String, name: String)

    abstract fun updateRecording(recordingId: String,songName:String)

    /**
     * Nullable, so callers must handle the case where no player track is present.
     */
    abstract fun getPlayerTrack(): MediaItem?

    abstract fun setPlayerTrack(item: MediaItem?)

    abstract fun showError(message: String)

    abstract fun getTrendLog(): TweetTrendLogBean?

    abstract fun setTrendLog(log: TweetTrendLogBean?)

    /**
     * Accepts null, so implementations must cope with a missing rank tag.
     */
    abstract fun showRankTag(tag: RecordingRankTagBean?)

    abstract fun getUser(): UserModel?

    abstract fun isPlaying(): Boolean

    abstract fun isLoading(): Boolean

    abstract fun isTrendLogVisible(): Boolean

    abstract fun reportPosition(position: Int, duration: Int, mediaSource: String)

    abstract fun bindCommentInput(view: CommentInputContract.View2)

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onStart()

    abstract fun onStop()

    /**
     * These getters return non-null presenters, so implementations must have them ready before the
     * view asks.
     */
    abstract fun getCommentManager(): CommentPresenter

    abstract fun getCommentInput(): CommentInputPresenter

    abstract fun getStarList(): List<Recordings.StarBean>

    abstract fun getAdapter(): UpNextPresenter

    abstract fun getHandler(): Handler

    abstract fun isRefreshing(): Boolean

    abstract fun removePlayerTrack(item: MediaItem)
}
