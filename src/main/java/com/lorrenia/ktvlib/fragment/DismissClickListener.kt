package com.lorrenia.ktvlib.fragment

import android.content.DialogInterface

/**
 * A simple DialogInterface.OnClickListener implementation to dismiss the dialog
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    /**
     * Ignores which button was pressed, so any click only dismisses the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
