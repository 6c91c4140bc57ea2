package com.lorrenia.quasato.newdetail.comment

import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean

/**
 * What the recording's full screen page hands to the page that hosts it (through
 * [CommentCallback.onCommentEvent]): its buttons' taps and its player's state.
 */
interface CommentEvent {
    fun onVoteClick(model: RecordingVoteBean)

    fun onVoteDetail(model: RecordingVoteBean)

    fun onPropsVote(isFirst: Boolean, propsId: String)

    fun onLikeClick()

    /** A like asked for by a double tap (the post is not liked yet). */
    fun onLikeRequested()

    fun onCommentClick()

    fun onRepostClick()

    fun onPostClick()

    fun onSongClick()

    fun onVideoSizeChanged(width: Float, height: Float)

    fun onPlayStart()

    fun onPlayInterrupted()

    fun onPlayFailed()

    fun onPlayStopped()

    // What the other version of the page (RecordingScreenFragment) hands on besides.
    fun onAuthorClick() {}

    fun onShareClick() {}

    fun onPropsClick(enabled: Boolean, propsId: String) {}

    fun onPlayPaused() {}

    fun onPlaying() {}

    fun onPlayingUpdated() {}
}
