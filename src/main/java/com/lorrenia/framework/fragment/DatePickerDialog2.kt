package com.lorrenia.framework.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import java.util.Calendar

/**
 * A date picker shown as a dialog fragment, opening on today's date; its host hands it the back
 * key first (handleBackPressed), which closes it.
 */
class DatePickerDialog2 : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val today = Calendar.getInstance()
        return DatePickerDialog(requireContext(), null, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Closes the picker when it is showing; false when it is not, so the key goes on.
     */
    fun handleBackPressed(): Boolean {
        if (isAdded && dialog?.isShowing == true) {
            dismissAllowingStateLoss()
            return true
        }
        return false
    }
}
