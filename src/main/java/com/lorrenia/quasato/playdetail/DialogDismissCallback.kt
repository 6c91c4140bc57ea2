/*
 * A shared MaterialDialog button callback that only dismisses the dialog whose button was clicked.
 */
package com.lorrenia.quasato.playdetail

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

object DialogDismissCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
