/*
 * Builds the alert shown when an order cannot be fetched, with "Try Again" and "Cancel" buttons
 * wired to listeners the caller supplies.
 */
package com.lorrenia.quasato.purchase.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lorrenia.quasato.purchase.R

object FailDialogFactory {
    fun createRetryDialog(
        ctx: Context,
        retryClicked: DialogInterface.OnClickListener, cancelClicked: DialogInterface.OnClickListener): AlertDialog {
        val message = ctx.getString(R.string.purchase_dialog_fail_get_order_message)
        return AlertDialog.Builder(ctx)
            .setMessage(message)
            .setPositiveButton("Try Again", retryClicked)
            .setNegativeButton("Cancel", cancelClicked)
            .create().also {
                // Touching outside the dialog dismisses it without calling either button listener.
                it.setCanceledOnTouchOutside(true)
            }
    }
}
