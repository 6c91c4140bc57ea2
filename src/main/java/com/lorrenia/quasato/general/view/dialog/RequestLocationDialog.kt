package com.lorrenia.quasato.general.view.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lorrenia.quasato.R

/**
 * Asks the user to let the app read the location (to find friends nearby): confirm goes on to the
 * system's permission request, cancel leaves it.
 */
class RequestLocationDialog : DialogFragment() {

    interface OnButtonClickListener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: OnButtonClickListener? = null

    fun setOnButtonClickListener(listener: OnButtonClickListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.request_location_message)
            .setPositiveButton(R.string.request_location_allow) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(R.string.request_location_not_now) { _, _ -> listener?.onCancel() }
            .create()
    }
}
