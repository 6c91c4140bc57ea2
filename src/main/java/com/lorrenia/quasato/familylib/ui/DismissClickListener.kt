/*
 * Dialog click listener that only dismisses the dialog whose button was pressed.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
