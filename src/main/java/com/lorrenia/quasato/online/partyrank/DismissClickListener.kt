/*
 * Shared dialog button handler that dismisses whichever dialog was clicked, ignoring a null
 * dialog.
 */
package com.lorrenia.quasato.online.partyrank

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

}
