/*
 * Dismisses the dialog whose button was pressed; a null dialog is ignored.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
