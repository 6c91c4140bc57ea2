package com.lorrenia.baserecord

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Tells the user that the first post earned a reward (the server confirmed it after the post was
 * published).
 */
class PostRewardDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.baserecord_post_reward_title)
            .setMessage(R.string.baserecord_post_reward_message)
            .setPositiveButton(R.string.baserecord_post_reward_ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    companion object {
        private const val TAG = "PostRewardDialog"

        /**
         * Shown once at a time; the state may already be saved when the reward arrives.
         */
        @JvmStatic
        fun show(fragmentManager: FragmentManager) {
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            fragmentManager.beginTransaction().add(PostRewardDialog(), TAG).commitAllowingStateLoss()
        }
    }
}
