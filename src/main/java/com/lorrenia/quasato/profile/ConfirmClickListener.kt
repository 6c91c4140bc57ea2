/*
 * Click handler that first calls fragment.onConfirmed, then calls cancel on dialog.
 */
package com.lorrenia.quasato.profile

import android.view.View

class ConfirmClickListener(private val dialog: androidx.appcompat.app.c, private val fragment: ProfileFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.onConfirmed()
        dialog.cancel()
    }

}
