/*
 * Click listener that cancels the given alert dialog; it serves the unfollow dialog's cancel
 * button.
 */
package com.lorrenia.quasato.share.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class UnfollowCancelListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
