package com.lorrenia.recorder.recorderlib.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lorrenia.recorder.recorderlib.R

/**
 * Asks the singer to plug in headphones: without them the song is recorded together with the
 * voice. The message can be replaced before the dialog shows.
 */
class HeadphoneDialog(context: Context?) : Dialog(context!!, R.style.recorder_HeadphoneDialog) {

    private var tipMessage: String? = null
    private var tipView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recorder_dialog_headphone)
        tipView = findViewById(R.id.tv_tip_recorder_dialog_headphone)
        tipMessage?.let { tipView?.text = it }
        findViewById<View>(R.id.tv_confirm_recorder_dialog_headphone).setOnClickListener { dismiss() }
    }

    fun setTipMessage(message: String?) {
        tipMessage = message
        tipView?.text = message
    }
}
