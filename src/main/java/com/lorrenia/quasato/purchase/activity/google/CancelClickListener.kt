/*
 * A shared dialog click listener that runs no action when clicked.
 */
package com.lorrenia.quasato.purchase.activity.google

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
