package com.lorrenia.ktvlib.fragment

import android.content.DialogInterface

/**
 * A dialog click listener that always dismisses the dialog, then runs the Runnable if one was
 * given.
 */
internal class RunnableClickListener(private val runnable: Runnable?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        runnable?.run()
    }
}
