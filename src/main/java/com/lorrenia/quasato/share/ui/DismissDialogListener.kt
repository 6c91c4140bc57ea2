/*
 * Material dialog button callback that just dismisses the dialog it was clicked in; the companion
 * keeps one shared instance for reuse.
 */
package com.lorrenia.quasato.share.ui

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal class DismissDialogListener() : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }

    companion object {
        val instance: DismissDialogListener = DismissDialogListener()
    }
}
