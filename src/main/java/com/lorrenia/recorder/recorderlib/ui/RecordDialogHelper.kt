/*
 * Builds the recorder's confirmation dialogs through DialogUtils, with every text taken from
 * string resources and Yes and Cancel as the buttons. The voice-distortion dialog is shown here,
 * but only for an active context. The exit dialog is returned unshown, so the caller decides when
 * to show it.
 */
package com.lorrenia.recorder.recorderlib.ui

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.quasato.general.utils.DialogUtils

/**
 * Record 相关的 Dialog 帮助类
 */
class RecordDialogHelper {
    companion object {
        /**
         * 显示变声提醒对话框
         */
        fun showVoiceDistortionDialog(context: Context?, positiveCallback: DialogInterface.OnClickListener?, cancelCallback: DialogInterface.OnClickListener?, dismissCallback: DialogInterface.OnCancelListener?) {
            // Yes goes to positiveCallback, Cancel to cancelCallback, and dismissCallback is
            // passed as the cancel listener.
            val dialog = DialogUtils.createConfirmDialog(context, ResourceUtils.getString(R.string.recorderlib_record_dialog_voice_distortion_title), ResourceUtils.getString(R.string.recorderlib_record_dialog_voice_distortion_hint_message),
                    ResourceUtils.getString(R.string.recorderlib_recording_dialog_yes),
                    positiveCallback, ResourceUtils.getString(R.string.recorderlib_dialog_cancel), cancelCallback, dismissCallback)
            // The dialog is shown only when the context is still active and DialogUtils returned
            // one. Otherwise nothing appears and none of the callbacks can fire.
            if (ActivityUtils.isContextActive(context) && dialog != null) {
                dialog.show()
            }
        }

        /**
         * The preview page's leave prompt: Yes goes to [positiveCallback]; the caller shows it.
         */
        fun createExitDialog(context: Context?, positiveCallback: DialogInterface.OnClickListener?): AlertDialog? {
            // The dialog has no title. Cancel has no listener and no cancel listener is set, so
            // only Yes reports back. The result may be null.
            return DialogUtils.createConfirmDialog(context, null, ResourceUtils.getString(R.string.recorderlib_publish_exit_dialog_msg),
                    ResourceUtils.getString(R.string.recorderlib_recording_dialog_yes), positiveCallback,
                    ResourceUtils.getString(R.string.recorderlib_dialog_cancel), null, null)
        }
    }
}
