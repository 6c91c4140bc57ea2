/*
 * When the dialog is dismissed, clears the shared reference to it so the holder of that reference
 * stops keeping it.
 */
package com.lorrenia.quasato.familylib.ui

import android.app.AlertDialog
import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class DialogDismissListener(private val ref: Ref.ObjectRef<AlertDialog?>) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        ref.element = null
    }
}
