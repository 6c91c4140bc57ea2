/*
 * Builds an AlertDialog that shows the given view with the caller's cancel setting and cancel
 * listener; the caller shows it later.
 */
package com.lorrenia.quasato.general.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog around the caller's own view, returned unshown.
 */
public class DialogHelper {

    public static AlertDialog createDialog(Context context, View view, boolean cancelable,
                                           DialogInterface.OnCancelListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        // The listener runs only when the dialog is cancelled, not when it is just dismissed; a
        // null listener leaves none set.
        dialog.setOnCancelListener(onCancel);
        return dialog;
    }
}
