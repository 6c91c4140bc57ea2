/*
 * Stores the message so it can be set before or after onCreate, which inflates the layout, finds
 * the message view and applies the stored text.
 */
package com.lorrenia.common.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lorrenia.common.R

/**
 * A small dialog with a spinner and, where set, a message, shown while the app waits for work to end.
 */
open class LoadingDialog(context: Context) : Dialog(context) {

    private var message: CharSequence? = null
    private var messageView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        messageView = findViewById(R.id.common_loading_message)
        // Applies a message that was set before onCreate, when the message view did not yet exist.
        showMessage()
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        showMessage()
    }

    /**
     * Does nothing until onCreate finds the view; null or empty text hides the line.
     */
    private fun showMessage() {
        messageView?.let {
            it.text = message
            it.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
