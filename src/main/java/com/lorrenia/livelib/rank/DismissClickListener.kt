/*
 * Shared dialog button listener that just dismisses the clicked dialog.
 */
package com.lorrenia.livelib.rank

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
