package com.lorrenia.quasato.newdetail.element

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.detail.element.UserElement
import com.lorrenia.quasato.general.bean.tweet.TweetBean

/**
 * The bar under a recording's full screen player: its poster (with the follow button), and the
 * like, comment, repost and post buttons with the post's counts. A tap is handed to the
 * [ActionListener]; the host hands the post back through [bindTweet] once it has changed.
 */
class ActionElement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /** Each version of the page names the taps it takes; the others are left empty. */
    interface ActionListener {
        /** [like]: the state asked for (the post's opposite). */
        fun onLikeChanged(like: Boolean) {}

        fun onLikeClick() {}

        fun onCommentClick()

        fun onRepostClick() {}

        /** The repost button, as the other version names it. */
        fun onShareClick() {}

        fun onPostClick() {}

        /** The poster tapped. */
        fun onAuthorClick(dontPlaySameTweet: Boolean) {}
    }

    private val eleUser: UserElement
    private val txtLike: TextView
    private val txtComment: TextView
    private val txtRepost: TextView
    private var listener: ActionListener? = null

    var tweetBean: TweetBean? = null
        set(value) {
            field = value
            value?.let { show(it) }
        }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.element_recording_action, this, true)
        eleUser = findViewById(R.id.ele_action_user)
        txtLike = findViewById(R.id.txt_action_like)
        txtComment = findViewById(R.id.txt_action_comment)
        txtRepost = findViewById(R.id.txt_action_repost)
        txtLike.setOnClickListener {
            tweetBean?.let { listener?.onLikeChanged(!it.isLiked) }
            listener?.onLikeClick()
        }
        txtComment.setOnClickListener { listener?.onCommentClick() }
        txtRepost.setOnClickListener {
            listener?.onRepostClick()
            listener?.onShareClick()
        }
        eleUser.setOnClickListener { listener?.onAuthorClick(false) }
        findViewById<View>(R.id.txt_action_post).setOnClickListener { listener?.onPostClick() }
    }

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    fun bindTweet(tweet: TweetBean?) {
        tweet?.let { tweetBean = it }
    }

    private fun show(tweet: TweetBean) {
        tweet.user?.let { eleUser.setUserInfo(it, null, null) }
        txtLike.isSelected = tweet.isLiked
        txtLike.text = tweet.likeNum.toString()
        txtComment.text = tweet.commentNum.toString()
        txtRepost.text = tweet.repostNum.toString()
    }
}
