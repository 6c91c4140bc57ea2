package com.lorrenia.common.view.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialog fragments: shows itself through a state-loss-tolerant transaction, so a
 * dialog opened while the host is saving its state does not crash the page.
 */
public class BaseDialogFragment extends DialogFragment {

    public void showDialog(FragmentManager manager, String tag) {
        if (manager == null || isAdded() || manager.isDestroyed()) {
            return;
        }
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
