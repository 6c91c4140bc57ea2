/*
 * Click listener for the unfollow confirmation: calls the fragment presenter's onReportClick, then
 * cancels the dialog.
 */
package com.lorrenia.quasato.share.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class UnfollowConfirmListener(private val dialog: AlertDialog, private val fragment: PlayDetailMoreFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.presenter.onReportClick()
        dialog.cancel()
    }
}
