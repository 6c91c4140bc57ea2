package com.lorrenia.common.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.R

/**
 * The sheet that asks where a new picture comes from: take a photo, or pick one from the album. It shows as
 * soon as it is made, under [title], and tells [listener] the choice and when it shows and goes. With
 * [photoOptions] it also offers to view or to remove the current photo. A listener overrides only what it
 * handles: the album choice reaches [ActionDialogListener.onPickImage], whose default hands it on to
 * [ActionDialogListener.onPickFromGallery] (a party room's cover pickers use that name); the room pickers'
 * further options (three to five, C to E) have no row here and do nothing unless overridden.
 * The reset mode adds a row that restores the picture that was there before; the cover mode is the cover
 * sheet of a recording: a photo, the album, a frame of the video, or no cover.
 */
class ActionDialog private constructor(
    context: Context?,
    title: String?,
    private val listener: ActionDialogListener?,
    photoOptions: Boolean,
    rows: List<Pair<Int, (ActionDialogListener) -> Unit>>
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
        fun onReset() {}
        fun onRestoreDefault() {}
        fun onEditCover() {}
        fun onResetCover() {}
        fun onRemoveCover() {}
    }

    @JvmOverloads
    constructor(context: Context?, title: String?, listener: ActionDialogListener?, photoOptions: Boolean = false) :
        this(context, title, listener, photoOptions, PHOTO_ROWS)

    /**
     * [mode] [MODE_RESET] adds the reset row ([ActionDialogListener.onReset]) under the two photo rows;
     * [MODE_PHOTO] shows the photo rows alone.
     */
    constructor(context: Context?, title: String?, mode: Int, listener: ActionDialogListener?) :
        this(context, title, listener, false,
            if (mode == MODE_RESET) PHOTO_ROWS + (R.string.common_reset to { l -> l.onReset() }) else PHOTO_ROWS)

    /**
     * The cover sheet: a photo, or one from the gallery ([ActionDialogListener.onPickFromGallery]); a video
     * also offers one of its frames ([ActionDialogListener.onEditCover]), and a cover that can go away offers
     * its removal ([ActionDialogListener.onRemoveCover]).
     */
    constructor(context: Context?, title: String?, isVideo: Boolean, isShowRemoveCover: Boolean, listener: ActionDialogListener?) :
        this(context, title, listener, false, listOfNotNull<Pair<Int, (ActionDialogListener) -> Unit>>(
            R.string.common_take_photo to { l -> l.onTakePhoto() },
            R.string.common_pick_from_album to { l -> l.onPickFromGallery() },
            if (isVideo) R.string.common_cover_from_video to { l: ActionDialogListener -> l.onEditCover() } else null,
            if (isShowRemoveCover) R.string.common_remove_cover to { l: ActionDialogListener -> l.onRemoveCover() } else null
        ))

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
            val first = dialog.findViewById<TextView>(R.id.common_action_first)
            val second = dialog.findViewById<TextView>(R.id.common_action_second)
            val cancel = dialog.findViewById<TextView>(R.id.common_action_cancel)
            val sheet = first.parent as LinearLayout
            rows.forEachIndexed { index, (text, choose) ->
                val row = when (index) {
                    0 -> first
                    1 -> second
                    else -> TextView(context).apply {
                        gravity = Gravity.CENTER
                        setTextColor(first.currentTextColor)
                        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, first.textSize)
                        sheet.addView(this, sheet.indexOfChild(cancel), LinearLayout.LayoutParams(first.layoutParams))
                    }
                }
                row.setText(text)
                row.setOnClickListener { dialog.dismiss(); listener?.let(choose) }
            }
            dialog.findViewById<TextView>(R.id.common_action_view).apply {
                visibility = if (photoOptions) android.view.View.VISIBLE else android.view.View.GONE
                setOnClickListener { dialog.dismiss(); listener?.onViewPhoto() }
            }
            dialog.findViewById<TextView>(R.id.common_action_remove).apply {
                visibility = if (photoOptions) android.view.View.VISIBLE else android.view.View.GONE
                setOnClickListener { dialog.dismiss(); listener?.onRemovePhoto() }
            }
            cancel.setOnClickListener { dialog.cancel() }
            dialog.setOnCancelListener { listener?.onCancel() }
            dialog.setOnDismissListener { listener?.onDismiss() }
            dialog.setOnShowListener { listener?.onShow() }
            dialog.show()
        }
    }

    companion object {
        const val MODE_PHOTO = 0
        const val MODE_RESET = 1

        private val PHOTO_ROWS: List<Pair<Int, (ActionDialogListener) -> Unit>> = listOf(
            R.string.common_take_photo to { l -> l.onTakePhoto() },
            R.string.common_pick_from_album to { l -> l.onPickImage() }
        )
    }
}
