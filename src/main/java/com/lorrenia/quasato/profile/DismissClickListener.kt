/*
 * Click handler that only calls cancel on dialog and ignores the clicked view.
 */
package com.lorrenia.quasato.profile

import android.view.View

class DismissClickListener(private val dialog: androidx.appcompat.app.c) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.cancel()
    }

}
