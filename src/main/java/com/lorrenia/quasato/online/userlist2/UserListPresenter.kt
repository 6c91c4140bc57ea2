package com.lorrenia.quasato.online.userlist2

import android.app.Dialog
import android.content.Intent

/**
 * The pay sheet that a room's recharge offer shows over the room: whether it is showing, closing
 * it, and the store's result handed on to it.
 */
class UserListPresenter(private val dialog: Dialog? = null) {

    val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    fun dismiss() {
        dialog?.dismiss()
    }

    /** Whether the result was the pay sheet's own (none is, while no purchase is going on). */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
