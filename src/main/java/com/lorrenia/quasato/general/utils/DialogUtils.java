/*
 * Every public method hands its arguments to one of three builders: build for a title, a message
 * and up to two buttons, buildList for a tappable list, and the four-argument createDialog for a
 * view the caller supplies. The public names differ only in which of those arguments they pass on,
 * with null for the rest, so several of them build exactly the same dialog. A cancel listener is
 * attached only when it is non-null.
 */
package com.lorrenia.quasato.general.utils;

import com.lorrenia.quasato.general.view.dialog.STBaseDialogView;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's alert dialogs. Every method returns the dialog unshown: the caller shows it
 * when its screen is still alive. A null or empty title, message or button text leaves that part
 * out.
 */
public class DialogUtils {

    /**
     * Each part is added only if its text is non-empty, so a positive text alone gives one button;
     * a null listener with non-empty text still gives a button, and that button just closes the
     * dialog.
     */
    private static AlertDialog build(Context context, String title, String message,
                                     String positive, DialogInterface.OnClickListener onPositive,
                                     String negative, DialogInterface.OnClickListener onNegative,
                                     DialogInterface.OnCancelListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, onPositive);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, onNegative);
        }
        // The cancel listener runs when the dialog is cancelled, as by the back key or a cancel()
        // call, not when a button closes it.
        if (onCancel != null) {
            builder.setOnCancelListener(onCancel);
        }
        return builder.create();
    }

    private static AlertDialog buildList(Context context, String title, String[] items,
                                         DialogInterface.OnClickListener onItem,
                                         DialogInterface.OnCancelListener onCancel) {
        // A tap on an item passes its position to onItem as the which argument, and then the
        // dialog closes; the title is optional, as in build.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, onItem);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (onCancel != null) {
            builder.setOnCancelListener(onCancel);
        }
        return builder.create();
    }

    /**
     * A dialog around the caller's own view, with no frame of its own.
     */
    public static AlertDialog createDialog(Context context, View view, boolean cancelable,
                                           DialogInterface.OnCancelListener onCancel) {
        // With cancelable false, the back key no longer cancels the dialog, but a call to cancel()
        // still does.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        // A STBaseDialogView's own close action cancels the dialog, so onCancel runs for it even
        // when cancelable is false.
        if (view instanceof STBaseDialogView) {
            ((STBaseDialogView) view).setOnCloseListener(dialog::cancel);
        }
        if (onCancel != null) {
            dialog.setOnCancelListener(onCancel);
        }
        return dialog;
    }

    /**
     * The same view dialog, with no cancel listener.
     */
    public static AlertDialog createDialog(Context context, View view, boolean cancelable) {
        return createDialog(context, view, cancelable, null);
    }

    /**
     * One positive button and no cancel listener.
     */
    public static AlertDialog createDialog(Context context, String title, String message,
                                           String positive, DialogInterface.OnClickListener onPositive) {
        return build(context, title, message, positive, onPositive, null, null, null);
    }

    /**
     * Two buttons and no cancel listener.
     */
    public static AlertDialog createDialog(Context context, String title, String message,
                                           String positive, DialogInterface.OnClickListener onPositive,
                                           String negative, DialogInterface.OnClickListener onNegative) {
        return build(context, title, message, positive, onPositive, negative, onNegative, null);
    }

    /**
     * Builds the same one-button dialog as createDialog with a positive button.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message,
                                                String positive, DialogInterface.OnClickListener onPositive) {
        return build(context, title, message, positive, onPositive, null, null, null);
    }

    /**
     * The same one-button dialog again.
     */
    public static AlertDialog createAlert(Context context, String title, String message,
                                          String positive, DialogInterface.OnClickListener onPositive) {
        return build(context, title, message, positive, onPositive, null, null, null);
    }

    /**
     * The same one-button dialog; the eight-argument overload below adds the second button and the
     * cancel listener.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  String positive, DialogInterface.OnClickListener onPositive) {
        return build(context, title, message, positive, onPositive, null, null, null);
    }

    /**
     * The full form: any of the parts plus a cancel listener, passed straight to build.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  String positive, DialogInterface.OnClickListener onPositive,
                                                  String negative, DialogInterface.OnClickListener onNegative,
                                                  DialogInterface.OnCancelListener onCancel) {
        return build(context, title, message, positive, onPositive, negative, onNegative, onCancel);
    }

    /**
     * Builds the same dialog as the eight-argument createConfirmDialog.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                String positive, DialogInterface.OnClickListener onPositive,
                                                String negative, DialogInterface.OnClickListener onNegative,
                                                DialogInterface.OnCancelListener onCancel) {
        return build(context, title, message, positive, onPositive, negative, onNegative, onCancel);
    }

    /**
     * The same as the three-argument view createDialog.
     */
    public static AlertDialog showDialog(Context context, View view, boolean cancelable) {
        return createDialog(context, view, cancelable, null);
    }

    /**
     * Two buttons without a cancel listener, as with the seven-argument createDialog.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener onPositive,
                                         String negative, DialogInterface.OnClickListener onNegative) {
        return build(context, title, message, positive, onPositive, negative, onNegative, null);
    }

    /**
     * The same as the eight-argument createConfirmDialog.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener onPositive,
                                         String negative, DialogInterface.OnClickListener onNegative,
                                         DialogInterface.OnCancelListener onCancel) {
        return build(context, title, message, positive, onPositive, negative, onNegative, onCancel);
    }

    /**
     * The same one-button dialog as createDialog with a positive button.
     */
    public static AlertDialog showOneButtonDialog(Context context, String title, String message,
                                                  String positive, DialogInterface.OnClickListener onPositive) {
        return build(context, title, message, positive, onPositive, null, null, null);
    }

    /**
     * The same two-button dialog as the seven-argument createDialog.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
                                                  String positive, DialogInterface.OnClickListener onPositive,
                                                  String negative, DialogInterface.OnClickListener onNegative) {
        return build(context, title, message, positive, onPositive, negative, onNegative, null);
    }

    /**
     * The same as the three-argument view createDialog.
     */
    public static AlertDialog showCustomDialog(Context context, View view, boolean cancelable) {
        return createDialog(context, view, cancelable, null);
    }

    /**
     * The same as the four-argument view createDialog, cancel listener included.
     */
    public static AlertDialog showCustomDialog(Context context, View view, boolean cancelable,
                                               DialogInterface.OnCancelListener onCancel) {
        return createDialog(context, view, cancelable, onCancel);
    }

    /**
     * The title and items go to buildList; with a null or empty title, the list stands alone in
     * the dialog.
     */
    public static AlertDialog createListDialog(Context context, String title, String[] items,
                                               DialogInterface.OnClickListener onItem,
                                               DialogInterface.OnCancelListener onCancel) {
        return buildList(context, title, items, onItem, onCancel);
    }

    /**
     * The same list dialog as createListDialog.
     */
    public static AlertDialog showItemsDialog(Context context, String title, String[] items,
                                              DialogInterface.OnClickListener onItem,
                                              DialogInterface.OnCancelListener onCancel) {
        return buildList(context, title, items, onItem, onCancel);
    }

    /**
     * The same list dialog as createListDialog.
     */
    public static AlertDialog showListDialog(Context context, String title, String[] items,
                                             DialogInterface.OnClickListener onItem,
                                             DialogInterface.OnCancelListener onCancel) {
        return buildList(context, title, items, onItem, onCancel);
    }
}
