package com.lorrenia.quasato.newdetail.element

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean
import com.lorrenia.quasato.playdetail.view.PlayDetailVoteView

/**
 * The contest card over a recording's full screen player: shown while the recording is in a vote
 * (the card opens the vote's details, its button votes); hidden otherwise.
 */
class PropsOrVoteElement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /** Each version of the page names the taps it takes; the others are left empty. */
    interface PropsVoteListener {
        fun onVoteClick(model: RecordingVoteBean)

        fun onVoteDetail(model: RecordingVoteBean)

        fun onPropsSent(isFirst: Boolean, propsId: String) {}

        fun onPropsClick(enabled: Boolean, propsId: String) {}
    }

    var propsVoteListener: PropsVoteListener? = null

    private val voteView = PlayDetailVoteView(context)

    init {
        addView(voteView)
        voteView.setOnRecordingVoteListener(object : PlayDetailVoteView.OnRecordingVoteListener {
            override fun onVoteCardClick(model: RecordingVoteBean) {
                propsVoteListener?.onVoteDetail(model)
            }

            override fun onVoteClick(model: RecordingVoteBean) {
                propsVoteListener?.onVoteClick(model)
            }
        })
        visibility = View.GONE
    }

    fun bindRecording(tweet: TweetBean?, vote: RecordingVoteBean?, source: String?) {
        voteView.setVote(vote)
        visibility = if (vote == null) View.GONE else View.VISIBLE
    }
}
