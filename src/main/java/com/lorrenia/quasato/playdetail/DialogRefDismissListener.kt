/*
 * On any dismiss, also dismisses the MaterialDialog held in the ref at that moment. A null element
 * does nothing.
 */
package com.lorrenia.quasato.playdetail

import android.content.DialogInterface
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

class DialogRefDismissListener(private val ref: Ref.ObjectRef<MaterialDialog?>) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        ref.element?.dismiss()
    }
}
