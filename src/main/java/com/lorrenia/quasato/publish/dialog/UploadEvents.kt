/*
 * Asks, in a dialog, whether to publish an unfinished task again or drop it. The task id travels
 * in the fragment's arguments, which Android keeps when it recreates the dialog. Retry hands the
 * id to BackgroundService, and discard removes the task from UploadManager.
 */
package com.lorrenia.quasato.publish.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.quasato.R
import com.lorrenia.quasato.publish.upload.BackgroundService
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadTask

/**
 * Offers a publish that did not finish: retry starts it again, discard drops the task.
 */
class UploadEvents : DialogFragment() {
    /**
     * This is -1 when the arguments or the id are missing, and then both buttons do nothing.
     */
    private val taskId: Long
        get() = arguments?.getLong(KEY_TASK_ID, -1L) ?: -1L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.player_publish_uncompleted)
            .setPositiveButton(R.string.player_publish_retry) { _, _ ->
                if (taskId >= 0) BackgroundService.startPublish(requireContext().applicationContext, taskId)
            }
            .setNegativeButton(R.string.player_publish_discard) { _, _ ->
                if (taskId >= 0) UploadManager.getInstance().cancelTask(taskId)
            }
            .create()
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after the host has saved its state, where a
     * plain commit would throw; the dialog may then not be restored.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    companion object {
        private const val KEY_TASK_ID = "task_id"

        /**
         * Only the task's id is kept, not the task itself.
         */
        fun newInstance(task: UploadTask): UploadEvents = UploadEvents().apply {
            arguments = Bundle().apply { putLong(KEY_TASK_ID, task.id) }
        }
    }
}
