package com.lorrenia.common.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.common.R

/**
 * The sheet that asks where a new picture comes from: take a photo, or pick one from the album. It shows as
 * soon as it is made, under [title], and tells [listener] the choice and when it shows and goes. With
 * [photoOptions] it also offers to view or to remove the current photo. A listener overrides only what it
 * handles: the album choice reaches [ActionDialogListener.onPickImage], whose default hands it on to
 * [ActionDialogListener.onPickFromGallery] (a party room's cover pickers use that name); the room pickers'
 * further options (three to five, C to E) have no row here and do nothing unless overridden.
 */
class ActionDialog @JvmOverloads constructor(
    context: Context?, title: String?, private val listener: ActionDialogListener?, photoOptions: Boolean = false
) {

    interface ActionDialogListener {
        fun onTakePhoto()
        fun onPickImage() = onPickFromGallery()
        fun onPickFromGallery() {}
        fun onOptionThree() {}
        fun onOptionFour() {}
        fun onOptionFive() {}
        fun onOptionC() {}
        fun onOptionD() {}
        fun onOptionE() {}
        fun onViewPhoto() {}
        fun onRemovePhoto() {}
        fun onCancel() {}
        fun onDismiss() {}
        fun onShow() {}
    }

    init {
        if (context != null) {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.common_dialog_action)
            dialog.window?.apply {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            dialog.findViewById<TextView>(R.id.common_action_title).apply {
                text = title
                visibility = if (title.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
            }
            dialog.findViewById<TextView>(R.id.common_action_first).apply {
                setText(R.string.common_take_photo)
                setOnClickListener { dialog.dismiss(); listener?.onTakePhoto() }
            }
            dialog.findViewById<TextView>(R.id.common_action_second).apply {
                setText(R.string.common_pick_from_album)
                setOnClickListener { dialog.dismiss(); listener?.onPickImage() }
            }
            dialog.findViewById<TextView>(R.id.common_action_view).apply {
                visibility = if (photoOptions) android.view.View.VISIBLE else android.view.View.GONE
                setOnClickListener { dialog.dismiss(); listener?.onViewPhoto() }
            }
            dialog.findViewById<TextView>(R.id.common_action_remove).apply {
                visibility = if (photoOptions) android.view.View.VISIBLE else android.view.View.GONE
                setOnClickListener { dialog.dismiss(); listener?.onRemovePhoto() }
            }
            dialog.findViewById<TextView>(R.id.common_action_cancel).setOnClickListener { dialog.cancel() }
            dialog.setOnCancelListener { listener?.onCancel() }
            dialog.setOnDismissListener { listener?.onDismiss() }
            dialog.setOnShowListener { listener?.onShow() }
            dialog.show()
        }
    }
}
