package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.R

/**
 * The state shown in place of a list that has nothing to show: a picture, a message and a button-like
 * text (such as "Reload") that runs the feedback listener.
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val messageView: TextView
    private val feedbackView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        View.inflate(context, R.layout.common_view_empty, this)
        imageView = findViewById(R.id.common_empty_image)
        messageView = findViewById(R.id.common_empty_message)
        feedbackView = findViewById(R.id.common_empty_feedback)
    }

    fun setDrawable(resId: Int) {
        imageView.setImageResource(resId)
        imageView.visibility = VISIBLE
    }

    fun setMessage(message: CharSequence?) {
        messageView.text = message
    }

    /** The text of the feedback button; none hides it. */
    fun setFeedBackMsg(message: CharSequence?) {
        feedbackView.text = message
        feedbackView.visibility = if (message.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setFeedBackListener(listener: OnClickListener?) {
        feedbackView.setOnClickListener(listener)
    }
}
