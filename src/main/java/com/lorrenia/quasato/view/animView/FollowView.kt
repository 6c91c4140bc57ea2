/*
 * A text button with two looks: setFollow stores the flag and swaps the label and the background
 * together, so they never disagree, and isFollow reports the stored flag.
 */
package com.lorrenia.quasato.view.animView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.quasato.R

/**
 * The follow button: "Follow" until the user follows, then "Following".
 */
class FollowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private var follow = false

    /**
     * Calling setFollow(false) here gives the view its unfollowed text and background from
     * creation, before any caller sets a state.
     */
    init {
        gravity = Gravity.CENTER
        setFollow(false)
    }

    fun setFollow(follow: Boolean) {
        this.follow = follow
        setText(if (follow) R.string.player_following else R.string.player_follow)
        setBackgroundResource(if (follow) R.drawable.player_follow_done_bg else R.drawable.player_follow_bg)
    }

    fun isFollow(): Boolean = follow
}
