/*
 * Shows a one-button alert with the gold of a received red packet. show puts only bean.gold into
 * the fragment's arguments, and onCreateDialog reads it back from there to build the message.
 */
package com.lorrenia.quasato.online.fragment.redpacket

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.quasato.onlinelib.R
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean

/**
 * Tells the user of a red packet that was sent to them alone (a room's one-to-one red packet):
 * the gold that it brought.
 */
class RedEnvelopeReceiveDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments bundle, or no gold key in it, the message shows 0 gold.
        val gold = arguments?.getInt(ARG_GOLD) ?: 0
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.rp_grab_title)
                .setMessage(getString(R.string.rp_grab_got, gold))
                .setPositiveButton(R.string.rp_grab_close, null)
                .create()
    }

    companion object {
        private const val ARG_GOLD = "gold"

        fun show(manager: FragmentManager, bean: RedEnvelopeMsgBean) {
            val fragment = RedEnvelopeReceiveDialogFragment()
            // Only the gold is kept, as an int under ARG_GOLD, so onCreateDialog needs nothing
            // else from the bean.
            fragment.arguments = Bundle().apply { putInt(ARG_GOLD, bean.gold) }
            fragment.show(manager, "red_envelope_receive")
        }
    }
}
