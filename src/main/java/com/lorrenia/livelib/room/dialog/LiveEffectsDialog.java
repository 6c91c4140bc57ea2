/*
 * Reuses the KTV audio-effect tray as the live-room effects dialog. It sets the tray_type argument
 * to 2 before the parent builds the dialog, turns off visible dimming and forces fullscreen when
 * the dialog starts, then shows the pitch tray and sets the live effects title once the view
 * exists.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.quasato.online.fragment.KTVAudioEffectTrayFragmentDialog;

public class LiveEffectsDialog extends KTVAudioEffectTrayFragmentDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps any arguments the caller already supplied and only adds tray_type, creating a
        // fresh Bundle when none were set.
        Bundle args = (getArguments() == null) ? new Bundle() : getArguments();
        args.putInt("tray_type", 2);
        setArguments(args);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Dim amount 0 with FLAG_DIM_BEHIND still set draws no visible shade behind the
            // dialog.
            params.dimAmount = 0;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(params);
        }
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        pitchTrayView.setVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.live_effects));
    }

}
