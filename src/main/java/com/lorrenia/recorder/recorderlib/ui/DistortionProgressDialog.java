package com.lorrenia.recorder.recorderlib.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The distortion tool's wait while it switches modes: a spinner with the tool's message.
 */
public class DistortionProgressDialog extends ProgressDialog {

    public DistortionProgressDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setIndeterminate(true);
    }
}
