/*
 * Shows the shared icon-tip layout as an avatar prompt: bindTip fills it with no content text,
 * which hides the content line, and each button only calls the listener without closing the
 * dialog.
 */
package com.lorrenia.common.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Asks a user who has no avatar to add one: an icon, a title and a button of [positiveText].
 */
class AvatarPromptDialog : DialogFragment() {

    interface AvatarPromptListener {
        fun onCancel()
        fun onConfirm()
    }

    /**
     * These properties are read only once, in onCreateView, so they must be set before the view is
     * made; later changes do not reach the screen.
     */
    var title: CharSequence? = null
    var positiveText: CharSequence? = null
    var icon: Int = 0
    var listener: AvatarPromptListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(com.lorrenia.common.R.layout.common_dialog_tip_icon, container, false)
        TipIconDialog.bindTip(view, title, null, icon, positiveText)
        view.findViewById<View>(com.lorrenia.common.R.id.common_tip_confirm).setOnClickListener { listener?.onConfirm() }
        view.findViewById<View>(com.lorrenia.common.R.id.common_tip_cancel).setOnClickListener { listener?.onCancel() }
        return view
    }
}
