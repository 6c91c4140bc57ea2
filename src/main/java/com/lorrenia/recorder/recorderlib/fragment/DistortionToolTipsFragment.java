package com.lorrenia.recorder.recorderlib.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrenia.recorder.recorderlib.R;

/**
 * The distortion tool's tips (SMDistortionToolActivity's middle): what to do first, then the tip
 * that the tool shows (showTips).
 */
public class DistortionToolTipsFragment extends Fragment {

    private TextView tipsView;
    private int tipsResId = R.string.recorderlib_record_distortion_start_tip;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tipsView = new TextView(inflater.getContext());
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setTextColor(0xFFFFFFFF);
        int padding = (int) (24 * inflater.getContext().getResources().getDisplayMetrics().density);
        tipsView.setPadding(padding, 0, padding, 0);
        tipsView.setText(tipsResId);
        return tipsView;
    }

    /** Shows this tip (shown once the view is made, when it is not yet). */
    public void showTips(int stringResId) {
        tipsResId = stringResId;
        if (tipsView != null) {
            tipsView.setText(stringResId);
        }
    }
}
