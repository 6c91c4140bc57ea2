package com.lorrenia.quasato.playdetail.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean

/**
 * The contest card of a recording in a vote: the contest's picture and text (a tap opens the
 * contest) and the vote button, which turns into a spinner while a vote is being sent. Hidden
 * while the recording is in no vote.
 */
class PlayDetailVoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface OnRecordingVoteListener {
        fun onVoteCardClick(model: RecordingVoteBean)

        fun onVoteClick(model: RecordingVoteBean)
    }

    private val cardImage: ImageView
    private val cardDesc: TextView
    private val voteButton: Button
    private val progress: ProgressBar
    private var listener: OnRecordingVoteListener? = null
    private var vote: RecordingVoteBean? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.play_detail_vote_view, this, true)
        cardImage = findViewById(R.id.play_detail_vote_card_img)
        cardDesc = findViewById(R.id.play_detail_vote_card_desc)
        voteButton = findViewById(R.id.play_detail_vote_btn)
        progress = findViewById(R.id.play_detail_vote_progress)
        setOnClickListener { vote?.let { listener?.onVoteCardClick(it) } }
        voteButton.setOnClickListener { vote?.let { listener?.onVoteClick(it) } }
        visibility = View.GONE
    }

    fun setOnRecordingVoteListener(listener: OnRecordingVoteListener?) {
        this.listener = listener
    }

    /** The recording's vote (null: none, the card hides). */
    fun setVote(model: RecordingVoteBean?) {
        vote = model
        if (model == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        cardDesc.text = model.voteCardInfo?.cardDesc
        ImageLoader2.with(this).load(model.voteCardInfo?.imageUrl).placeholder(R.drawable.song_place_holder).into(cardImage)
        voteButton.text = if (model.buttonText.isNullOrEmpty()) context.getString(R.string.player_vote) else model.buttonText
        model.buttonColor?.let {
            try {
                voteButton.setTextColor(Color.parseColor(it))
            } catch (ignored: IllegalArgumentException) {
            }
        }
        setVoteProgressStatus(false)
    }

    /** While a vote is being sent the button gives way to a spinner. */
    fun setVoteProgressStatus(sending: Boolean) {
        progress.visibility = if (sending) View.VISIBLE else View.GONE
        voteButton.visibility = if (sending) View.INVISIBLE else View.VISIBLE
        voteButton.isEnabled = !sending
    }
}
