/*
 * Shows a room notice in a dialog with scrollable text and a close button. When the notice is null
 * or empty, it falls back to a default string.
 */
package com.lorrenia.ktvlib.view.dialog

import android.app.Activity
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.ktvlib.R

class RoomNoticeDialog(activity: Activity) : BaseDialog(activity) {
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var closeView: ImageView? = null
    private var content: String? = ""

    /**
     * Read from resources once, during construction.
     */
    private var defaultContent: String? = ""

    init {
        defaultContent = activity.getString(R.string.party_room_no_announcement)
    }

    override fun getLayoutResId() = R.layout.layout_room_notice_dialog

    override fun bindView(view: View) {
        titleView = view.findViewById(R.id.room_notice_title)
        contentView = view.findViewById(R.id.room_notice_content)
        contentView?.movementMethod = ScrollingMovementMethod()
        closeView = view.findViewById(R.id.iv_close)
        // Shows the text stored by showNotice, which is set before show builds this view.
        contentView?.text = content
        closeView?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * If the dialog is already showing, only the stored text changes. The visible view keeps its
     * old text until bindView runs on the next show.
     */
    fun showNotice(notice: String?) {
        content = if (notice.isNullOrEmpty()) {
            defaultContent
        } else {
            notice
        }
        if (!isDialogShowing()) {
            show()
        }
    }

}
