/*
 * Shows a confirm dialog with the enter-profile tip text and Cancel and Yes buttons. Only Yes
 * invokes the given callback, and the dialog is skipped entirely if the activity is already
 * destroyed.
 */
package com.lorrenia.quasato.live.dialog;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.onlinelib.R;

public class LiveProfileTipDialog {
    public static void showEnterProfileDialog(Activity activity, MaterialDialog.SingleButtonCallback listener) {
        // Checked first, because a dialog cannot be shown on the window of a destroyed activity.
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(ResourceUtils.getString(R.string.live_enterprofile_tips));
        builder.negativeText(ResourceUtils.getString(R.string.CANCEL));
        builder.positiveText(ResourceUtils.getString(R.string.yes));
        // Cancel has no handler of its own, so it only dismisses the dialog.
        builder.onPositive(listener);
        builder.show();
    }
}
