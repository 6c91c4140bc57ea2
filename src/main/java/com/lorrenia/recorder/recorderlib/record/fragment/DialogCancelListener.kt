/*
 * Stateless cancel listener whose onCancel does nothing.
 */
package com.lorrenia.recorder.recorderlib.record.fragment

import android.content.DialogInterface

internal object DialogCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {}
}
