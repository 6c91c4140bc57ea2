/*
 * Builds and shows a plain Dialog from its constructor: a full-width sheet at the bottom of the
 * screen with an optional title, two choice rows and a cancel row, each wired to the listener. No
 * reference to the dialog is kept outside its own click handlers.
 */
package com.lorrenia.common.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.common.R

/**
 * The sheet that asks where the user's photo comes from (a new photo or the album); it shows as soon as it
 * is made.
 */
class PhotoPickDialog(context: Context, title: String?, private val listener: Listener?) {

    interface Listener {
        fun onTakePhoto()
        fun onPickPhoto()
        fun onShowPhoto()
        fun onDeletePhoto()
        fun onCancel()
    }

    init {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.common_dialog_action)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.findViewById<TextView>(R.id.common_action_title).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        dialog.findViewById<TextView>(R.id.common_action_first).apply {
            setText(R.string.common_take_photo)
            // Dismissing, unlike cancelling, does not fire the cancel listener, so a chosen row
            // does not also report onCancel.
            setOnClickListener { dialog.dismiss(); listener?.onTakePhoto() }
        }
        dialog.findViewById<TextView>(R.id.common_action_second).apply {
            setText(R.string.common_pick_from_album)
            setOnClickListener { dialog.dismiss(); listener?.onPickPhoto() }
        }
        // Goes through cancel so that this row and the back key both end in the same onCancel.
        dialog.findViewById<TextView>(R.id.common_action_cancel).setOnClickListener { dialog.cancel() }
        dialog.setOnCancelListener { listener?.onCancel() }
        dialog.show()
    }
}
