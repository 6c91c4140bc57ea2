/*
 * Dialog button listener that only dismisses the clicked dialog.
 */
package com.lorrenia.chatlib.group.detail

import android.content.DialogInterface

val ConfirmClickListener = DialogInterface.OnClickListener { dialog, _ ->
    dialog.dismiss()
}
