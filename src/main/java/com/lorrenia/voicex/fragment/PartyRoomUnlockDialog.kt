/*
 * Shows a small centered confirm/cancel dialog for unlocking a room, with no dim behind it, and
 * reports a confirm through unlockListener. newInstance attaches an empty arguments bundle. The
 * window is sized to 310 dp wide with wrapped height, once when the dialog is built and again in
 * onStart.
 */
package com.lorrenia.voicex.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.ktvlib.R

/**
 * Confirm notifies the listener and then dismisses the dialog. Cancel only dismisses it.
 */
class PartyRoomUnlockDialog : BaseFragment(), View.OnClickListener {
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    /**
     * Set by the caller after newInstance; cleared in onDestroy so the fragment no longer holds
     * the caller afterwards.
     */
    var unlockListener: OnUnlockListener? = null

    interface OnUnlockListener {
        fun onUnlock()
    }

    companion object {
        fun newInstance(): PartyRoomUnlockDialog {
            val bundle = Bundle()
            val fragment = PartyRoomUnlockDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_party_room_unlock, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvConfirm = view.findViewById(R.id.tv_confirm)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvConfirm.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The transparent window background lets the layout's own frame show; the window is 310 dp
        // wide, wraps its height and is centered.
        val dialog = super.onCreateDialog(savedInstanceState)
        //set transparent background
        dialog.window?.run {
            val layoutParams = attributes
            layoutParams.width = DensityUtils.dp2px(310f)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            attributes = layoutParams
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val d = dialog
        val window: Window? = d?.window
        // Size is applied again after super.onStart, once the dialog's window exists.
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.dimAmount = 0.0f //去背景遮盖
            window.attributes = layoutParams
            window.setLayout(DensityUtils.dp2px(310f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_confirm -> {
                // The listener runs before dismiss, so it still sees the dialog attached; if no
                // listener is set, confirm behaves exactly like cancel.
                unlockListener?.onUnlock()
                dismiss()
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        unlockListener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
