package com.lorrenia.quasato.familylib.ui

import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogExpInfoBean

// Runs when the progress bar has finished its add animation and shows the floating "+exp" label.
internal class AddExpRunnable(private val bean: FamilyTaskCheckInDialogExpInfoBean, private val dialog: CheckInDialog) : Runnable {
    override fun run() {
        val location = IntArray(2)
        dialog.epvProgress.getLocationInWindow(location)
        // The amount comes from the progress view, not from the bean.
        dialog.showAddExpAnimation(dialog.epvProgress.getAddExp(), bean)

    }
}
