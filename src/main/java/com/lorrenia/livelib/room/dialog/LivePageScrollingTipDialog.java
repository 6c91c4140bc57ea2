/*
 * Shows a non-cancelable confirm dialog with an OK button, a cancel button and a "no tip" choice
 * the user can toggle, and reports the answer to a ScrollingTipListener. showTip builds a new
 * instance, makes it non-cancelable, attaches the listener and adds it under the tag "scroll",
 * unless a fragment with that tag is already present. Repeated calls while one is showing
 * therefore add nothing. onCreateView wires the three views to onClick, which either toggles the
 * choice or calls the listener and dismisses. Confirming with the choice selected stores the
 * current time in AppPreferences.
 */
package com.lorrenia.livelib.room.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.livelib.R;

/**
 * 直播间左右滑动到下一个直播间的弹窗
 */
public class LivePageScrollingTipDialog extends DialogFragment implements View.OnClickListener {

    private View noTipChoice;
    private View okButton;
    private View cancelButton;
    private ScrollingTipListener listener;


    public static void showTip(FragmentManager manager, ScrollingTipListener listener) {
        // A null manager means nothing is shown and the listener is never called.
        if (manager == null) {
            return;
        }
        LivePageScrollingTipDialog dialog = new LivePageScrollingTipDialog();
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            if (dialog.isAdded()) {
                manager.beginTransaction().remove(dialog).commit();
                manager.executePendingTransactions();
            } else if ((dialog.getDialog() == null || !dialog.getDialog().isShowing()) && manager.findFragmentByTag("scroll") == null) {
                transaction.add(dialog, "scroll");
                dialog.setCancelable(false);
                dialog.setListener(listener);
                transaction.commitAllowingStateLoss();
                // Runs the commit at once so the fragment is attached before showTip returns.
                manager.executePendingTransactions();
                transaction.show(dialog);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Title removal must be requested before the window's content is set, which
            // DialogFragment does after onCreateView returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        View v = inflater.inflate(R.layout.dialog_live_page_scrolling_tip, container, false);
        noTipChoice = v.findViewById(R.id.no_tip_choice);
        okButton = v.findViewById(R.id.dialog_ok);
        cancelButton = v.findViewById(R.id.dialog_cancel);
        noTipChoice.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.no_tip_choice) {
            // Only flips the selected state; nothing is saved until OK is tapped.
            noTipChoice.setSelected(!noTipChoice.isSelected());
        } else if (id == R.id.dialog_ok) {
            if (listener != null) {
                // The time is saved only when a listener is set and the choice is selected; cancel
                // never saves it.
                if (noTipChoice.isSelected()) {
                    AppPreferences.INSTANCE.setLiveScrollDialogLastShowTime(System.currentTimeMillis());
                }
                listener.onConfirm();
            }
            // Dismisses after the listener runs, so the dialog also closes when no listener was
            // set.
            dismiss();
        } else if (id == R.id.dialog_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }

    public void setListener(ScrollingTipListener listener) {
        this.listener = listener;
    }

    /**
     * With a listener set, one of the two methods runs per button tap, before the dialog is
     * dismissed.
     */
    public interface ScrollingTipListener {
        void onConfirm();

        void onCancel();
    }
}
