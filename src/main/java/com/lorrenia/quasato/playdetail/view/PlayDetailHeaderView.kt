/*
 * Binds a PlayTrendItem's media into the header: title, singer, description, and a follow button
 * shown only when the recording has an owner other than the current user. The follow state first
 * comes from the recording's user and later from the FollowEvents the page passes to
 * onFollowEvent, matched by ownerId. The gift ranking and the vote card are handed to
 * PlayDetailStarRankingBinder and PlayDetailVoteView, whose callbacks are set through this view
 * and cleared by release.
 */
package com.lorrenia.quasato.playdetail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RecordingUserStatus
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.playdetail.adapter.PlayTrendItem
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.playdetail.viewbinder.PlayDetailStarRankingBinder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.view.animView.FollowView

/**
 * The head of the play detail page: the recording's song, singer (with whether the user follows
 * them, and a button to follow them) and text, the users' state towards it, its gift ranking and its
 * contest card.
 */
class PlayDetailHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val title: TextView
    private val singer: TextView
    private val follow: FollowView
    private val description: TextView
    private val userStatus: TextView
    private val starRanking: PlayDetailStarRankingBinder
    private val voteView: PlayDetailVoteView
    /**
     * The id of the recording's owner, kept from setPlayDetailInfo so the follow tap and
     * onFollowEvent know whose state applies.
     */
    private var ownerId: String? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.play_detail_header_view, this, true)
        title = findViewById(R.id.play_detail_header_title)
        singer = findViewById(R.id.play_detail_header_singer)
        follow = findViewById(R.id.play_detail_header_follow)
        follow.setOnClickListener { onFollowClick() }
        description = findViewById(R.id.play_detail_header_desc)
        userStatus = findViewById(R.id.play_detail_header_user_status)
        starRanking = PlayDetailStarRankingBinder(findViewById(R.id.play_detail_star_ranking))
        voteView = findViewById(R.id.play_detail_vote_view)
    }

    fun setPlayDetailStarRankingItemCallback(callback: PlayDetailStarRankingBinder.ItemCallback?) {
        starRanking.callback = callback
    }

    fun setOnRecordingVoteListener(listener: PlayDetailVoteView.OnRecordingVoteListener?) {
        voteView.setOnRecordingVoteListener(listener)
    }

    fun setPlayDetailInfo(info: PlayTrendItem) {
        val media = info.playerItem
        ownerId = media?.userId
        title.text = media?.songName
        singer.text = media?.stageName
        description.text = media?.description
        description.visibility = if (media?.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The singer text's selected state serves as the follow mark; a missing user counts as not
        // followed.
        singer.isSelected = media?.recordings?.user?.isFollowed == true
        follow.setFollow(singer.isSelected)
        // Hidden when the owner id is null or empty, and on the user's own recording.
        follow.visibility = if (ownerId.isNullOrEmpty() || ownerId == UserManager.currentUserId()) View.GONE else View.VISIBLE
    }

    /** Follows the singer (after the sign-in check); the server's FollowEvent turns the button. */
    private fun onFollowClick() {
        val userId = ownerId ?: return
        // Already following: nothing happens, because this button only follows and never
        // unfollows.
        if (follow.isFollow()) return
        // requireLogin(false) emits whether the user is signed in; a false result does nothing.
        LoginStatusHelper(context).requireLogin(false).subscribe { signedIn ->
            if (signedIn) {
                UserManager.follow("play_detail", userId).subscribe(object : ApiSubscriber<FollowResponseBean>() {
                    override fun onData(data: FollowResponseBean?) {
                    }

                    // A server error shows its own message, or the generic failure text when that
                    // message is empty.
                    override fun showError(code: Int, msg: String?) {
                        showToast(if (msg.isNullOrEmpty()) context.getString(R.string.follow_fail) else msg)
                    }

                    override fun onNetworkError() {
                        showToast(R.string.follow_fail)
                    }

                    override fun onFinish() {
                    }
                })
            }
        }
    }

    /** The user followed or unfollowed someone: the singer's mark follows when it is them. */
    fun onFollowEvent(event: FollowEvent) {
        // Events about other users leave the header unchanged.
        if (event.userID == ownerId) {
            singer.isSelected = event.isFollow
            follow.setFollow(event.isFollow)
        }
    }

    fun setPlayDetailGift(star: Recordings.StarBean?) {
        starRanking.bind(star)
    }

    fun setPlayDetailVote(vote: RecordingVoteBean?) {
        voteView.setVote(vote)
    }

    fun setVoteProgressStatus(sending: Boolean) {
        voteView.setVoteProgressStatus(sending)
    }

    fun setUserStatus(users: List<RecordingUserStatus>?) {
        if (users.isNullOrEmpty()) {
            clearUserStatus()
            return
        }
        userStatus.visibility = View.VISIBLE
        // The count picks both the plural form and the number shown; for example, 2 users give the
        // plural string with 2.
        userStatus.text = resources.getQuantityString(R.plurals.player_user_status, users.size, users.size)
    }

    fun clearUserStatus() {
        userStatus.visibility = View.GONE
        userStatus.text = null
    }

    fun release() {
        // Drops both callbacks so the ranking row and the vote card stop calling back into the
        // page.
        starRanking.callback = null
        voteView.setOnRecordingVoteListener(null)
    }
}
