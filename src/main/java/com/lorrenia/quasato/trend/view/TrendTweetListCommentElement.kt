/*
 * Lists a tweet's comments below it, one text view each, showing the writer's name in bold, a
 * colon and the comment, in at most two lines. setComments rebuilds the lines on each call and
 * hides the element for a null or empty list; format builds each line's styled text. A tap on a
 * name opens that writer's profile. A tap elsewhere on a line or on the element goes to the
 * listener from setCommentClickListener.
 */
package com.lorrenia.quasato.trend.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.CommentsModel
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * The first comments of a tweet under it in the feed, one line each: the writer's name (bold; a tap
 * opens the writer's profile) and the comment. A tap elsewhere goes to the comment click listener.
 * With no comments it is hidden.
 */
class TrendTweetListCommentElement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var commentClickListener: View.OnClickListener? = null

    init {
        orientation = VERTICAL
    }

    /**
     * The lines read this field at tap time. The element itself gets the same listener for taps
     * between lines.
     */
    fun setCommentClickListener(listener: View.OnClickListener?) {
        commentClickListener = listener
        setOnClickListener(listener)
    }

    fun setComments(comments: List<CommentsModel.CommentModel>?) {
        removeAllViews()
        if (comments.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        comments.forEach { comment ->
            val line = TextView(context)
            line.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_333))
            line.maxLines = 2
            line.text = format(comment)
            // Without this movement method the name span would receive no taps.
            line.movementMethod = LinkMovementMethod.getInstance()
            line.setOnClickListener { commentClickListener?.onClick(this) }
            addView(line)
        }
    }

    private fun format(comment: CommentsModel.CommentModel): CharSequence {
        val text = SpannableStringBuilder()
        val name = comment.user?.stageName
        // With no writer name, the line holds only the comment text, with no span or colon.
        if (!name.isNullOrEmpty()) {
            text.append(name)
            val userId = comment.user?.userID
            text.setSpan(object : ClickableTypefaceSpan(Typeface.DEFAULT_BOLD) {
                override fun onClick(widget: View) {
                    ProfileNavigator.openProfile(widget.context, userId)
                }
            }, 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(": ")
        }
        text.append(comment.commentText ?: "")
        return text
    }
}
