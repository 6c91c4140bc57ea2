package com.lorrenia.quasato.playdetail

import android.view.View
import androidx.appcompat.app.c_2

class DismissDialogClickListener(private val dialog: c_2?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null dialog makes the click a no-op.
        dialog?.dismiss()
    }

}
