/*
 * Builds a row of a state text and two buttons. setSendButtonType derives all of the row from one
 * status code of ChatFunctionContract.View2: its visibility, the text, whether the left button
 * shows, and the right button's enabled state and label. The caller sets the click listeners once,
 * and they stay across status changes.
 */
package com.lorrenia.chatlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.function.ChatFunctionContract

/**
 * What shows instead of the input while a chat is not open yet (ChatFunctionContract.View2's states): a chat
 * request to send, one being sent or sent, or one (a group's invitation) to accept or decline.
 */
class ChatStrangerStateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val stateText = TextView(context)
    private val leftButton = Button(context).apply { setText(R.string.chatlib_chatbox_request_decline) }
    private val rightButton = Button(context)

    init {
        orientation = HORIZONTAL
        // Zero width with weight 1 lets the text take whatever space the buttons leave.
        addView(stateText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(leftButton)
        addView(rightButton)
    }

    fun setLeftClickListener(listener: OnClickListener?) {
        leftButton.setOnClickListener(listener)
    }

    fun setRightClickListener(listener: OnClickListener?) {
        rightButton.setOnClickListener(listener)
    }

    fun setSendButtonType(status: Int) {
        // Status first hides the whole layout, and every other status shows it.
        visibility = if (status == ChatFunctionContract.View2.first) View.GONE else View.VISIBLE
        // Statuses fifth and sixth show the received-request text; all others show the hint.
        val approving = status == ChatFunctionContract.View2.fifth || status == ChatFunctionContract.View2.sixth
        stateText.setText(if (approving) R.string.chatlib_chatbox_request_received else R.string.chatlib_chatbox_request_hint)
        // The left (decline) button shows only for fifth.
        leftButton.visibility = if (status == ChatFunctionContract.View2.fifth) View.VISIBLE else View.GONE
        // The right button is tappable only for second and fifth; it is disabled for third, fourth
        // and sixth.
        rightButton.isEnabled = status == ChatFunctionContract.View2.second || status == ChatFunctionContract.View2.fifth
        // Any status not listed, second included, labels the right button as send.
        rightButton.setText(when (status) {
            ChatFunctionContract.View2.third -> R.string.chatlib_chatbox_request_sending
            ChatFunctionContract.View2.fourth -> R.string.chatlib_chatbox_request_sent
            ChatFunctionContract.View2.fifth -> R.string.chatlib_chatbox_request_accept
            ChatFunctionContract.View2.sixth -> R.string.chatlib_chatbox_request_accepting
            else -> R.string.chatlib_chatbox_request_send
        })
    }
}
