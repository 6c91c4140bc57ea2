/*
 * Calls FamilyService.openFamily with the context given at construction, then dismisses the
 * clicked dialog unless it is null.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.Context
import android.content.DialogInterface
import com.lorrenia.quasato.familyinterface.FamilyService

class JoinClickListener(private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        FamilyService.openFamily(context)
        dialog?.dismiss()
    }
}
