/*
 * A shared dialog button listener that does nothing, so a click only triggers the dialog's own
 * default dismissal.
 */
package com.lorrenia.quasato.profile.newentrance.draft

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
