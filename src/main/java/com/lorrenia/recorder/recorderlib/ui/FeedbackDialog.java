/*
 * Builds the feedback dialog in code each time showFeedback is called, made up of two check boxes
 * and a button in a padded vertical layout. Checking one box unchecks the other, and each change
 * is passed to the optional FeedbackListener. The button closes the dialog and then reports
 * distortion. The user and song ids are stored but not used in building the dialog.
 */
package com.lorrenia.recorder.recorderlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lorrenia.recorder.recorderlib.R;

/**
 * The preview's feedback on how a take sounds (for the user and song it is made with): "sounds
 * good" and "not good", one at a time, and the sound check, which closes the dialog and tells the
 * listener that the user reports a distorted sound.
 */
public class FeedbackDialog {

    public interface FeedbackListener {
        void onPositiveChecked(boolean checked);

        void onNegativeChecked(boolean checked);

        void onDistortionReported();
    }

    private final Activity activity;
    private final String userId;
    private final String songId;
    /**
     * Optional; each callback checks it for null, so the dialog works without one.
     */
    private FeedbackListener listener;

    public FeedbackDialog(Activity activity, String userId, String songId) {
        this.activity = activity;
        this.userId = userId;
        this.songId = songId;
    }

    public void setFeedbackListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public void showFeedback() {
        // Nothing is shown for a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.recorderlib_feedback);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: a density of 2.0 gives 32.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        CheckBox positive = new CheckBox(activity);
        positive.setText(R.string.recorderlib_record_distortion_good);
        CheckBox negative = new CheckBox(activity);
        negative.setText(R.string.recorderlib_record_distortion_not_good);
        // Unchecking the other box fires its own listener first. Checking "good" while "not good"
        // is checked sends onNegativeChecked(false), then onPositiveChecked(true).
        positive.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                negative.setChecked(false);
            }
            if (listener != null) {
                listener.onPositiveChecked(checked);
            }
        });
        negative.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                positive.setChecked(false);
            }
            if (listener != null) {
                listener.onNegativeChecked(checked);
            }
        });
        Button distortion = new Button(activity);
        distortion.setText(R.string.recorderlib_record_distortion_title);
        // The dialog closes before the listener hears of the report.
        distortion.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDistortionReported();
            }
        });
        root.addView(positive);
        root.addView(negative);
        root.addView(distortion);
        dialog.setContentView(root);
        dialog.show();
    }
}
