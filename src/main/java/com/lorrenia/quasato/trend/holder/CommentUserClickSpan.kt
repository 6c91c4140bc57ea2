/*
 * Makes the commenter's name in a comment line tappable. A tap passes the commenter's user ID to
 * the owning holder's user click listener and then opens that user's profile from the current
 * activity. Nothing happens when the comment has no user or user ID.
 */
package com.lorrenia.quasato.trend.holder

import android.graphics.Typeface
import android.view.View
import com.lorrenia.framework.state.StateManager
import com.lorrenia.quasato.trend.bean.CommentsModel
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.trend.view.ClickableTypefaceSpan
import com.lorrenia.quasato.util.ProfileNavigator

class CommentUserClickSpan(private val commentModel: CommentsModel.CommentModel,
                      typeface: Typeface, private val owner: TrendMusicTweetViewHolder,
                      private val holder: TrendMusicTweetViewHolder,
                      private val viewModel:TrendTweetMusicViewModel) : ClickableTypefaceSpan(typeface) {
    override fun onClick(widget: View) {
        commentModel.user?.userID?.let {
            // The listener is optional, and the profile still opens when the owner has none set.
            owner.userClickListener?.onUserClick(it)
            val currentActivity=StateManager.getInstance().currentActivity
            ProfileNavigator.launchUserProfile(currentActivity,it)
        }
    }
}
