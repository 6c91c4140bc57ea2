/*
 * Builds its whole view in code: a Builder gathers the message and an optional negative button,
 * and build() passes itself to the private constructor, which stacks the text, a horizontal bar
 * and the button in one vertical column. The owner then feeds the bar through setProgress.
 */
package com.lorrenia.recorder.recorderlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress of the automatic latency test: its message, a bar from 0 to 100 and a cancel
 * button, which closes the dialog and tells the builder's listener.
 */
public class LatencyAutoProgressDialog extends Dialog {

    public interface OnButtonClickListener {
        void onClick(Dialog dialog);
    }

    private final ProgressBar progressBar;

    private LatencyAutoProgressDialog(Builder builder) {
        super(builder.context);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels by screen density; at a density of 2.0 each side gets 32 px.
        int pad = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(builder.context);
        message.setText(builder.message);
        root.addView(message);
        // The horizontal style gives a determinate bar that setProgress fills; the default style
        // is an indeterminate spinner.
        progressBar = new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Without negative text no button is added, and since the dialog is not cancelable, only a
        // dismiss() from its owner can close it.
        if (builder.negativeText != null) {
            Button negative = new Button(builder.context);
            negative.setText(builder.negativeText);
            // Dismisses first, then calls the listener with this dialog; with a null listener the
            // tap only closes it.
            negative.setOnClickListener(v -> {
                dismiss();
                if (builder.negativeListener != null) {
                    builder.negativeListener.onClick(this);
                }
            });
            root.addView(negative);
        }
        setContentView(root);
        setCancelable(false);
    }

    /** The test's progress, 0 to 100. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String negativeText;
        private OnButtonClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, OnButtonClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public LatencyAutoProgressDialog build() {
            return new LatencyAutoProgressDialog(this);
        }
    }
}
