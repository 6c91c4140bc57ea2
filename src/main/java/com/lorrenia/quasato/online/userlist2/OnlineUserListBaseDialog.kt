package com.lorrenia.quasato.online.userlist2

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/**
 * A dialog that rises from the bottom of a room, as wide as the screen; told when it is hidden.
 */
abstract class OnlineUserListBaseDialog(context: Context) : Dialog(context) {

    abstract fun onDialogHidden()

    override fun onStart() {
        super.onStart()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStop() {
        super.onStop()
        onDialogHidden()
    }
}
