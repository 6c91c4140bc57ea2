/*
 * Holds the tip's texts, icon and listener in fields set before showing. onCreateView inflates the
 * shared layout and fills it through bindTip, which AvatarPromptDialog also uses. Both buttons
 * only call the listener, so closing is left to the caller through dismissDialog.
 */
package com.lorrenia.common.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.common.R

/**
 * A tip with an icon, a title and a text, and two answers: confirm or cancel.
 */
class TipIconDialog : DialogFragment() {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Plain fields read only in onCreateView; values set after the view exists are not shown.
     */
    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var icon = 0
    private var listener: Listener? = null

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setContent(content: CharSequence?) {
        this.content = content
    }

    fun setIcon(resId: Int) {
        icon = resId
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.common_dialog_tip_icon, container, false)
        bindTip(view, title, content, icon, null)
        view.findViewById<View>(R.id.common_tip_confirm).setOnClickListener { listener?.onConfirm() }
        view.findViewById<View>(R.id.common_tip_cancel).setOnClickListener { listener?.onCancel() }
        return view
    }

    /**
     * The isAdded check makes a call on a dialog that was never shown, or is already gone, do
     * nothing.
     */
    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    /** Shows the dialog even after the screen saved its state (the dialog is then lost on a restore). */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    companion object {
        /**
         * Fills the tip layout: null or empty content hides the content line, and an icon of 0
         * hides the image.
         */
        internal fun bindTip(view: View, title: CharSequence?, content: CharSequence?, icon: Int, positive: CharSequence?) {
            view.findViewById<TextView>(R.id.common_tip_title).text = title
            view.findViewById<TextView>(R.id.common_tip_content).apply {
                text = content
                visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            view.findViewById<ImageView>(R.id.common_tip_icon).apply {
                if (icon != 0) setImageResource(icon)
                visibility = if (icon != 0) View.VISIBLE else View.GONE
            }
            // With no positive text, the confirm button keeps the text the layout gives it.
            if (!positive.isNullOrEmpty()) view.findViewById<TextView>(R.id.common_tip_confirm).text = positive
        }
    }
}
