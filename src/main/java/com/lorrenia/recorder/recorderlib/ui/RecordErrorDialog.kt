package com.lorrenia.recorder.recorderlib.ui

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lorrenia.recorder.recorderlib.R

/**
 * The dialog that tells that the recorder failed; its only button hands on to the listener (the
 * record page closes then).
 */
object RecordErrorDialog {

    @JvmStatic
    fun create(context: Context?, listener: DialogInterface.OnClickListener): AlertDialog? {
        if (context == null) {
            return null
        }
        return AlertDialog.Builder(context)
                .setMessage(R.string.recorder_record_error_message)
                .setPositiveButton(R.string.recorder_ok, listener)
                .setCancelable(false)
                .create()
    }
}
