/*
 * A click listener that dismisses the given AlertDialog. A null dialog makes clicks do nothing.
 */
package com.lorrenia.quasato.playdetail

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener(private val dialog: AlertDialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog?.dismiss()
    }

}
