/*
 * Offers a bottom-sheet choice to pin or unpin one item. The constructor supplies the target, its
 * current pin state, a listener and a pin type. The confirm button reports the opposite of the
 * current state to OnTopSetListener and then dismisses; cancel only dismisses. The confirm
 * button's text is picked from the pin type and the current state. The dialog keeps no state of
 * its own beyond these constructor values.
 */
package com.lorrenia.quasato.trend.topset

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

class FamilyTopSetDialog(
    val targetId: String? = null,
    val pinned: Boolean = false,
    val listener: OnTopSetListener? = null,
    val pinType: Int = 0
) : BaseFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Casts activity to Context, so the fragment must be attached; touching outside the sheet
        // cancels it.
        val dialog = BottomSheetDialog(activity as Context, R.style.NoBackgroundDialog)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_family_top_set, container, false)
    }


    /**
     * The dialog keeps no subscriptions of its own; the base fragment clears its own when it is destroyed.
     */
    override fun onStop() {
        super.onStop()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvTopSet = view.findViewById<TextView>(R.id.tv_top)
        val tvCancel = view.findViewById<View>(R.id.tv_cancel)
        tvTopSet.setOnClickListener {
            // Sends the requested new state, so pinned = true yields toTop = false; with no
            // listener, the click only dismisses.
            this.listener?.onTopSetChanged(targetId, !pinned, pinType)
            this.dismiss()
        }
        tvCancel.setOnClickListener {
            this.dismiss()
        }
        // Button text depends on the pin type and whether the item is already pinned
        when (pinType) {
            // When pinned is true, each type shows its cancel string; pin types other than 0, 2, 3
            // and 4 keep the text from the layout.
            0 -> {
                tvTopSet.text = ResourceUtils.getString(if (pinned) R.string.family_pin_feed_cancel else R.string.family_pin_feed)
            }
            2 -> {
                tvTopSet.text = ResourceUtils.getString(if (pinned) R.string.family_pin_feed_cancel else R.string.family_pin_sing)
            }
            3 -> {
                tvTopSet.text = ResourceUtils.getString(if (pinned) R.string.family_pin_sing_cancel else R.string.family_pin_sing)
            }
            4 -> {
                tvTopSet.text = ResourceUtils.getString(if (pinned) R.string.family_pin_duet_cancel else R.string.family_pin_duet)
            }
            else -> {
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives the target, the state the user asked for (true means pin) and the pin type passed
     * into the dialog.
     */
    interface OnTopSetListener {
        fun onTopSetChanged(targetId: String?, toTop: Boolean, pinType: Int)
    }

    companion object {

    }
}
