/*
 * Holds one stateless listener instance that closes whichever dialog it is attached to, whichever
 * button was pressed.
 */
package com.lorrenia.quasato.test.develop

import android.content.DialogInterface

/**
 * Dismisses the dialog on click.
 */
internal object DismissDialogListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
