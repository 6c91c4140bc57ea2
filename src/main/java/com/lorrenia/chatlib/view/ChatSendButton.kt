/*
 * Stacks a voice button and a send button in one frame and shows exactly one of them.
 * setVoiceModeActive switches which one shows. Each listener setter reaches only its own button,
 * so a caller wires both.
 */
package com.lorrenia.chatlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.lorrenia.chatlib.R

/**
 * The chat's send button: while the input is blank it is the voice button (hold to record), else the send button.
 */
class ChatSendButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val voiceButton = Button(context).apply { setText(R.string.chatlib_hold_to_talk) }
    private val sendButton = Button(context).apply { setText(R.string.chatlib_send) }

    init {
        addView(voiceButton)
        addView(sendButton)
        // Starts in voice mode, with the send button gone.
        setVoiceModeActive(true)
    }

    fun setVoiceOnTouchListener(listener: OnTouchListener?) {
        voiceButton.setOnTouchListener(listener)
    }

    fun setMessageOnClickListener(listener: OnClickListener?) {
        sendButton.setOnClickListener(listener)
    }

    /**
     * The caller switches the mode; the view itself does not watch the input.
     */
    fun setVoiceModeActive(voiceMode: Boolean) {
        voiceButton.visibility = if (voiceMode) View.VISIBLE else View.GONE
        sendButton.visibility = if (voiceMode) View.GONE else View.VISIBLE
    }
}
